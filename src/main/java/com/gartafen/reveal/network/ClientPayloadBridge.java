/*
 * Callbacks that receive each decoded screen or status payload; every method defaults to doing
 * nothing, so NOOP and partial implementations simply ignore unhandled kinds.
 */
package com.gartafen.reveal.network;

public interface ClientPayloadBridge {
    default void openStory(OpenStoryPayload payload) {
    }

    default void openIndex(OpenIndexPayload payload) {
    }

    default void openEditor(OpenEditorPayload payload) {
    }

    default void syncCodexStatus(SyncCodexStatusPayload payload) {
    }

    ClientPayloadBridge NOOP = new ClientPayloadBridge() {
    };
}
