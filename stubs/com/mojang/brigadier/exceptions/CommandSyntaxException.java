// Stand-in for Brigadier's CommandSyntaxException (not the real class): a command that cannot run, with the reason.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
