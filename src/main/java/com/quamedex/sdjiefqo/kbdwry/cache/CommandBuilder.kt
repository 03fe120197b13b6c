package com.quamedex.sdjiefqo.kbdwry.cache

object CommandBuilder {
    /**
     * The p7zip command that archives [src] into [dest] as [suffix]. ZipActivity joins its paths as
     * `' '/a.jpg' '/b.png`, so wrapping dest and src in one pair of quotes leaves every path in its own quoted
     * token: `7z a -tzip '/x/n.zip' '/a.jpg' '/b.png'`.
     */
    fun buildCommand(src: String, dest: String, suffix: String): String = "7z a -t$suffix '$dest$src'"
}
