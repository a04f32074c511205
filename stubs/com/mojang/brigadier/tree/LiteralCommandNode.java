// Stand-in for Brigadier's LiteralCommandNode (not the real class).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.List;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command, List<CommandNode<S>> children) {
        // Brigadier tells literals apart by class; here the null type is the only marker.
        super(literal, null, requirement, command, children);
    }
}
