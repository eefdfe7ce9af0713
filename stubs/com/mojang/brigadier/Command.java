// Stand-in for Mojang's Brigadier: what a command runs, returning its result.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public interface Command<S> {
    /**
     * Brigadier's run also declares CommandSyntaxException.
     */
    int run(CommandContext<S> context);
}
