/*
 * One story page, with an optional image and its lines of text.
 */
package com.gartafen.reveal.data;

import java.util.List;
import java.util.Optional;

public record StoryPageData(Optional<String> image, List<String> text) {
}
