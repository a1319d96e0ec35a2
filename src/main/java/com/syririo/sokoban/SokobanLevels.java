package com.syririo.sokoban;

import java.util.Arrays;
import java.util.List;

/**
 * Level sets in the order of the menu's buttons, each level in plain Sokoban text: '#' wall,
 * ' ' floor, '.' goal, '$' box, '*' box on goal, '@' player, '+' player on goal.
 */
public class SokobanLevels {
    public final static List<String[]> levelMaps = Arrays.asList(
            new String[] { // Original
                    "######\n#@ $.#\n######",
                    "######\n#    #\n#@$$.#\n#   .#\n######",
                    "#######\n#.  $@#\n#  #  #\n#.$   #\n#######" },
            new String[] { // Mas Sasquatch
                    "#####\n#@  #\n# $ #\n# . #\n#####",
                    "######\n#.$  #\n#  $@#\n#.   #\n######" },
            new String[] { // Sasquatch III
                    "#######\n#.$ @ #\n#######",
                    "#####\n#. .#\n#$$ #\n#@  #\n#   #\n#####" },
            new String[] { // Microban (easy)
                    "####\n#.@#\n#$ #\n#  #\n####",
                    "#######\n#  .  #\n# $#$ #\n#  .@ #\n#######" },
            new String[] { // Sasquatch IV
                    "######\n#    #\n# *$ #\n#  .@#\n######",
                    "#######\n#@ $ .#\n# ### #\n#.  $ #\n#     #\n#######" },
            new String[] { // Levels 2
                    "#####\n#.  #\n#$# #\n#@  #\n#####",
                    "######\n#.   #\n# $$ #\n#   .#\n#@   #\n######" },
            new String[] { // Levels 3
                    "######\n#@$ .#\n#    #\n######",
                    "#######\n#.    #\n#.$$ @#\n#     #\n#######" },
            new String[] { // Levels 4
                    "#####\n# @ #\n# $ #\n# . #\n#####",
                    "########\n#  .   #\n# $#$# #\n#@  .  #\n########" });
}
// vim: expandtab ts=4 sw=4
