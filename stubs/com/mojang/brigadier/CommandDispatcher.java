// Stand-in for Brigadier's CommandDispatcher (not the real class): walks the registered tree word by word. A literal
// that matches is taken before any argument; a node whose requirement fails is invisible.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<CommandNode<S>> roots = new ArrayList<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        // A second registration under the same root name replaces the earlier tree here, whereas
        // Brigadier merges the new node's children into the existing node.
        roots.removeIf(existing -> existing.getName().equals(node.getName()));
        roots.add(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Input is split on spaces, so quoted and greedy arguments are not supported, unlike
        // Brigadier's StringReader parsing.
        String[] words = input.trim().split(" +");
        Map<String, Object> arguments = new HashMap<>();
        List<CommandNode<S>> candidates = roots;
        CommandNode<S> node = null;
        CommandSyntaxException argumentError = null;
        for (String word : words) {
            CommandNode<S> next = null;
            for (CommandNode<S> child : candidates) {
                if (child.getType() == null && child.getName().equals(word) && child.canUse(source)) {
                    next = child;
                    break;
                }
            }
            for (int i = 0; next == null && i < candidates.size(); i++) {
                CommandNode<S> child = candidates.get(i);
                if (child.getType() != null && child.canUse(source)) {
                    try {
                        arguments.put(child.getName(), child.getType().parse(word));
                        next = child;
                    } catch (CommandSyntaxException exception) {
                        argumentError = exception;
                    }
                }
            }
            if (next == null) {
                throw argumentError != null ? argumentError : new CommandSyntaxException("Unknown or incomplete command: /" + input);
            }
            node = next;
            candidates = next.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: /" + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
