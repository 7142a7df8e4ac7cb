/*
 * Lists integer ids for color resources, one public static final int per color name, so that code
 * can name a color by identifier rather than by a raw number. Every value sits in the 0x7f06xxxx
 * block, and values rise with the names in character order, so the file reads as one sorted table.
 * The class holds no state and has no methods beyond a private constructor. A caller reads a
 * constant and passes it to a resource lookup such as Context.getColor(int) to get the actual
 * color, so no call order or setup inside this class is needed.
 */
package com.miui.support.cardview;

/**
 * Declared final with only constant fields and a private constructor, so it can be neither
 * subclassed nor instantiated; it is a namespace of ids. Because each field is a static final int
 * with a literal initializer, it is a compile-time constant: javac copies the number into any
 * class that reads it and into switch case labels. If a value here changes, classes compiled
 * against the old value keep the old number until they are recompiled too.
 */
public final class R$color {
    /**
     * The first two ids are adjacent, 0x7f06001c and 0x7f06001d, since the two names sort next to
     * each other. Each value is a resource id, not an ARGB color. Drawing with 0x7f06001c directly
     * as a color would paint an arbitrary shade rather than the named one, so always resolve it
     * through a resource lookup first.
     */
    public static final int androidx_core_ripple_material_light = 0x7f06001c;
    public static final int androidx_core_secondary_text_default_material_light = 0x7f06001d;
    /**
     * The numbering jumps from 0x7f06001d to 0x7f06003c here, so ids in this table are not
     * contiguous. Never compute one id from another by adding an offset; for example 0x7f06001d +
     * 1 is 0x7f06001e, which names nothing in this class. The four cardview entries themselves do
     * run in sequence, 0x7f06003c through 0x7f06003f.
     */
    public static final int cardview_dark_background = 0x7f06003c;
    public static final int cardview_light_background = 0x7f06003d;
    public static final int cardview_shadow_end_color = 0x7f06003e;
    public static final int cardview_shadow_start_color = 0x7f06003f;
    /**
     * Another gap, from 0x7f06003f to 0x7f060307, starts the four card drawable state colors.
     * Within the group, "dark" sorts before "light" and "hovered" before "pressed", which yields
     * hovered dark, hovered light, pressed dark, pressed light at 0x307, 0x308, 0x309 and 0x30a.
     */
    public static final int miuix_card_drawable_hovered_color_dark = 0x7f060307;
    public static final int miuix_card_drawable_hovered_color_light = 0x7f060308;
    public static final int miuix_card_drawable_pressed_color_dark = 0x7f060309;
    public static final int miuix_card_drawable_pressed_color_light = 0x7f06030a;
    /**
     * From here the ids run without a break through many color families. Each family name is
     * followed by a theme word (dark or light) and a level number. apricotorange has only level1
     * and level2 for each theme, four ids from 0x7f06030b to 0x7f06030e.
     */
    public static final int miuix_color_apricotorange_dark_level1 = 0x7f06030b;
    public static final int miuix_color_apricotorange_dark_level2 = 0x7f06030c;
    public static final int miuix_color_apricotorange_light_level1 = 0x7f06030d;
    public static final int miuix_color_apricotorange_light_level2 = 0x7f06030e;
    /**
     * The black level series has fifteen ids, 0x7f06030f to 0x7f06031d. Sorting is character by
     * character, and '0' comes before '_', so level10 lands between level1 and level1_1 instead of
     * after level9. Don't assume a larger level number gives a larger id; level10 is 0x310 while
     * level2 is 0x312.
     */
    public static final int miuix_color_black_level1 = 0x7f06030f;
    public static final int miuix_color_black_level10 = 0x7f060310;
    /**
     * Suffixed variants such as level1_1, level3_1, level4_1, level6_1 and level6_2 each take
     * their own id right after their base level. No id is shared between a level and its variant;
     * level1 is 0x30f and level1_1 is 0x311.
     */
    public static final int miuix_color_black_level1_1 = 0x7f060311;
    public static final int miuix_color_black_level2 = 0x7f060312;
    public static final int miuix_color_black_level3 = 0x7f060313;
    public static final int miuix_color_black_level3_1 = 0x7f060314;
    public static final int miuix_color_black_level4 = 0x7f060315;
    public static final int miuix_color_black_level4_1 = 0x7f060316;
    public static final int miuix_color_black_level5 = 0x7f060317;
    public static final int miuix_color_black_level6 = 0x7f060318;
    public static final int miuix_color_black_level6_1 = 0x7f060319;
    public static final int miuix_color_black_level6_2 = 0x7f06031a;
    public static final int miuix_color_black_level7 = 0x7f06031b;
    public static final int miuix_color_black_level8 = 0x7f06031c;
    public static final int miuix_color_black_level9 = 0x7f06031d;
    /**
     * The black solid series holds thirteen ids, 0x7f06031e to 0x7f06032a. The same character
     * ordering puts solid_100 at 0x31f, directly after solid_10, ahead of solid_20. Its steps are
     * 10 to 100 by tens plus 45, 65 and 75, so not every multiple of five is present.
     */
    public static final int miuix_color_black_solid_10 = 0x7f06031e;
    public static final int miuix_color_black_solid_100 = 0x7f06031f;
    public static final int miuix_color_black_solid_20 = 0x7f060320;
    public static final int miuix_color_black_solid_30 = 0x7f060321;
    public static final int miuix_color_black_solid_40 = 0x7f060322;
    public static final int miuix_color_black_solid_45 = 0x7f060323;
    public static final int miuix_color_black_solid_50 = 0x7f060324;
    public static final int miuix_color_black_solid_60 = 0x7f060325;
    public static final int miuix_color_black_solid_65 = 0x7f060326;
    public static final int miuix_color_black_solid_70 = 0x7f060327;
    public static final int miuix_color_black_solid_75 = 0x7f060328;
    public static final int miuix_color_black_solid_80 = 0x7f060329;
    public static final int miuix_color_black_solid_90 = 0x7f06032a;
    /**
     * Each full color family has fourteen ids per theme, in a fixed pattern: level1 to level3,
     * then primary default, disable, hover and pressed, then secondary with the same four states,
     * then solid_level1 to solid_level3. That gives 3 + 4 + 4 + 3 = 14, and for blue dark it spans
     * 0x7f06032b to 0x7f060338, a difference of 13.
     */
    public static final int miuix_color_blue_dark_level1 = 0x7f06032b;
    public static final int miuix_color_blue_dark_level2 = 0x7f06032c;
    public static final int miuix_color_blue_dark_level3 = 0x7f06032d;
    /**
     * Within primary and secondary the four states sort alphabetically as default, disable, hover,
     * pressed. That order comes from the names alone, so the id order says nothing about which
     * state a widget shows first.
     */
    public static final int miuix_color_blue_dark_primary_default = 0x7f06032e;
    public static final int miuix_color_blue_dark_primary_disable = 0x7f06032f;
    public static final int miuix_color_blue_dark_primary_hover = 0x7f060330;
    public static final int miuix_color_blue_dark_primary_pressed = 0x7f060331;
    public static final int miuix_color_blue_dark_secondary_default = 0x7f060332;
    public static final int miuix_color_blue_dark_secondary_disable = 0x7f060333;
    public static final int miuix_color_blue_dark_secondary_hover = 0x7f060334;
    public static final int miuix_color_blue_dark_secondary_pressed = 0x7f060335;
    /**
     * The solid_level entries come last in each theme block because "solid" sorts after
     * "secondary". blue dark solid_level1 to solid_level3 are 0x336, 0x337 and 0x338.
     */
    public static final int miuix_color_blue_dark_solid_level1 = 0x7f060336;
    public static final int miuix_color_blue_dark_solid_level2 = 0x7f060337;
    public static final int miuix_color_blue_dark_solid_level3 = 0x7f060338;
    /**
     * blue light repeats the fourteen-entry pattern at 0x7f060339 to 0x7f060346. Its ids sit
     * exactly 14 above the matching dark ones; for example dark level1 0x32b plus 14 is light
     * level1 0x339. That offset comes from the sort order, so don't rely on it where families
     * differ in size.
     */
    public static final int miuix_color_blue_light_level1 = 0x7f060339;
    public static final int miuix_color_blue_light_level2 = 0x7f06033a;
    public static final int miuix_color_blue_light_level3 = 0x7f06033b;
    public static final int miuix_color_blue_light_primary_default = 0x7f06033c;
    public static final int miuix_color_blue_light_primary_disable = 0x7f06033d;
    public static final int miuix_color_blue_light_primary_hover = 0x7f06033e;
    public static final int miuix_color_blue_light_primary_pressed = 0x7f06033f;
    public static final int miuix_color_blue_light_secondary_default = 0x7f060340;
    public static final int miuix_color_blue_light_secondary_disable = 0x7f060341;
    public static final int miuix_color_blue_light_secondary_hover = 0x7f060342;
    public static final int miuix_color_blue_light_secondary_pressed = 0x7f060343;
    public static final int miuix_color_blue_light_solid_level1 = 0x7f060344;
    public static final int miuix_color_blue_light_solid_level2 = 0x7f060345;
    public static final int miuix_color_blue_light_solid_level3 = 0x7f060346;
    /**
     * The blue solid series, with no theme word, has ten ids, 0x7f060347 to 0x7f060350: solid_10,
     * solid_100, then solid_20 through solid_90. It comes after both themed blocks because "solid"
     * sorts after "light".
     */
    public static final int miuix_color_blue_solid_10 = 0x7f060347;
    public static final int miuix_color_blue_solid_100 = 0x7f060348;
    public static final int miuix_color_blue_solid_20 = 0x7f060349;
    public static final int miuix_color_blue_solid_30 = 0x7f06034a;
    public static final int miuix_color_blue_solid_40 = 0x7f06034b;
    public static final int miuix_color_blue_solid_50 = 0x7f06034c;
    public static final int miuix_color_blue_solid_60 = 0x7f06034d;
    public static final int miuix_color_blue_solid_70 = 0x7f06034e;
    public static final int miuix_color_blue_solid_80 = 0x7f06034f;
    public static final int miuix_color_blue_solid_90 = 0x7f060350;
    /**
     * chartreuse and cyan each have only a level1 id per theme, four ids from 0x7f060351 to
     * 0x7f060354. They have no primary, secondary or solid entries, so code that builds a family
     * name from these parts would find nothing for them.
     */
    public static final int miuix_color_chartreuse_dark_level1 = 0x7f060351;
    public static final int miuix_color_chartreuse_light_level1 = 0x7f060352;
    public static final int miuix_color_cyan_dark_level1 = 0x7f060353;
    public static final int miuix_color_cyan_light_level1 = 0x7f060354;
    /**
     * The two dark mask ids, 0x355 for hovered and 0x356 for pressed, fall in this position only
     * because "dark_" sorts after "cyan" and before "deep".
     */
    public static final int miuix_color_dark_hovered_mask = 0x7f060355;
    public static final int miuix_color_dark_pressed_mask = 0x7f060356;
    /**
     * deep_orange dark follows the fourteen-entry pattern at 0x7f060357 to 0x7f060364. It is a
     * different block from deeporange (no underscore) further down. Keep the two spellings apart
     * when looking up by name, since each names its own ids.
     */
    public static final int miuix_color_deep_orange_dark_level1 = 0x7f060357;
    public static final int miuix_color_deep_orange_dark_level2 = 0x7f060358;
    public static final int miuix_color_deep_orange_dark_level3 = 0x7f060359;
    public static final int miuix_color_deep_orange_dark_primary_default = 0x7f06035a;
    public static final int miuix_color_deep_orange_dark_primary_disable = 0x7f06035b;
    public static final int miuix_color_deep_orange_dark_primary_hover = 0x7f06035c;
    public static final int miuix_color_deep_orange_dark_primary_pressed = 0x7f06035d;
    public static final int miuix_color_deep_orange_dark_secondary_default = 0x7f06035e;
    public static final int miuix_color_deep_orange_dark_secondary_disable = 0x7f06035f;
    public static final int miuix_color_deep_orange_dark_secondary_hover = 0x7f060360;
    public static final int miuix_color_deep_orange_dark_secondary_pressed = 0x7f060361;
    public static final int miuix_color_deep_orange_dark_solid_level1 = 0x7f060362;
    public static final int miuix_color_deep_orange_dark_solid_level2 = 0x7f060363;
    public static final int miuix_color_deep_orange_dark_solid_level3 = 0x7f060364;
    /**
     * deep_orange light covers 0x7f060365 to 0x7f060372. As with blue, each light id is the
     * matching dark id plus 14, e.g. primary_pressed 0x35d + 14 = 0x36b.
     */
    public static final int miuix_color_deep_orange_light_level1 = 0x7f060365;
    public static final int miuix_color_deep_orange_light_level2 = 0x7f060366;
    public static final int miuix_color_deep_orange_light_level3 = 0x7f060367;
    public static final int miuix_color_deep_orange_light_primary_default = 0x7f060368;
    public static final int miuix_color_deep_orange_light_primary_disable = 0x7f060369;
    public static final int miuix_color_deep_orange_light_primary_hover = 0x7f06036a;
    public static final int miuix_color_deep_orange_light_primary_pressed = 0x7f06036b;
    public static final int miuix_color_deep_orange_light_secondary_default = 0x7f06036c;
    public static final int miuix_color_deep_orange_light_secondary_disable = 0x7f06036d;
    public static final int miuix_color_deep_orange_light_secondary_hover = 0x7f06036e;
    public static final int miuix_color_deep_orange_light_secondary_pressed = 0x7f06036f;
    public static final int miuix_color_deep_orange_light_solid_level1 = 0x7f060370;
    public static final int miuix_color_deep_orange_light_solid_level2 = 0x7f060371;
    public static final int miuix_color_deep_orange_light_solid_level3 = 0x7f060372;
    /**
     * deep_red dark spans 0x7f060373 to 0x7f060380. Both deep_ families come before deeporange
     * because '_' (0x5f) sorts before 'o' (0x6f).
     */
    public static final int miuix_color_deep_red_dark_level1 = 0x7f060373;
    public static final int miuix_color_deep_red_dark_level2 = 0x7f060374;
    public static final int miuix_color_deep_red_dark_level3 = 0x7f060375;
    public static final int miuix_color_deep_red_dark_primary_default = 0x7f060376;
    public static final int miuix_color_deep_red_dark_primary_disable = 0x7f060377;
    public static final int miuix_color_deep_red_dark_primary_hover = 0x7f060378;
    public static final int miuix_color_deep_red_dark_primary_pressed = 0x7f060379;
    public static final int miuix_color_deep_red_dark_secondary_default = 0x7f06037a;
    public static final int miuix_color_deep_red_dark_secondary_disable = 0x7f06037b;
    public static final int miuix_color_deep_red_dark_secondary_hover = 0x7f06037c;
    public static final int miuix_color_deep_red_dark_secondary_pressed = 0x7f06037d;
    public static final int miuix_color_deep_red_dark_solid_level1 = 0x7f06037e;
    public static final int miuix_color_deep_red_dark_solid_level2 = 0x7f06037f;
    public static final int miuix_color_deep_red_dark_solid_level3 = 0x7f060380;
    /**
     * deep_red light spans 0x7f060381 to 0x7f06038e, fourteen ids again, with no gap after the
     * dark block.
     */
    public static final int miuix_color_deep_red_light_level1 = 0x7f060381;
    public static final int miuix_color_deep_red_light_level2 = 0x7f060382;
    public static final int miuix_color_deep_red_light_level3 = 0x7f060383;
    public static final int miuix_color_deep_red_light_primary_default = 0x7f060384;
    public static final int miuix_color_deep_red_light_primary_disable = 0x7f060385;
    public static final int miuix_color_deep_red_light_primary_hover = 0x7f060386;
    public static final int miuix_color_deep_red_light_primary_pressed = 0x7f060387;
    public static final int miuix_color_deep_red_light_secondary_default = 0x7f060388;
    public static final int miuix_color_deep_red_light_secondary_disable = 0x7f060389;
    public static final int miuix_color_deep_red_light_secondary_hover = 0x7f06038a;
    public static final int miuix_color_deep_red_light_secondary_pressed = 0x7f06038b;
    public static final int miuix_color_deep_red_light_solid_level1 = 0x7f06038c;
    public static final int miuix_color_deep_red_light_solid_level2 = 0x7f06038d;
    public static final int miuix_color_deep_red_light_solid_level3 = 0x7f06038e;
    /**
     * The deeporange solid series has ten ids, 0x7f06038f to 0x7f060398, ordered solid_10,
     * solid_100, solid_20 and so on, like the blue solid block.
     */
    public static final int miuix_color_deeporange_solid_10 = 0x7f06038f;
    public static final int miuix_color_deeporange_solid_100 = 0x7f060390;
    public static final int miuix_color_deeporange_solid_20 = 0x7f060391;
    public static final int miuix_color_deeporange_solid_30 = 0x7f060392;
    public static final int miuix_color_deeporange_solid_40 = 0x7f060393;
    public static final int miuix_color_deeporange_solid_50 = 0x7f060394;
    public static final int miuix_color_deeporange_solid_60 = 0x7f060395;
    public static final int miuix_color_deeporange_solid_70 = 0x7f060396;
    public static final int miuix_color_deeporange_solid_80 = 0x7f060397;
    public static final int miuix_color_deeporange_solid_90 = 0x7f060398;
    /**
     * A single foreground common-state pair sits between the orange and green families: dark
     * 0x399, light 0x39a.
     */
    public static final int miuix_color_fg_common_state_dark = 0x7f060399;
    public static final int miuix_color_fg_common_state_light = 0x7f06039a;
    /**
     * green dark spans 0x7f06039b to 0x7f0603a8. Here the low byte runs from 0x9b through 0xa8, so
     * the ids cross into 0xa0 at primary_pressed without any gap.
     */
    public static final int miuix_color_green_dark_level1 = 0x7f06039b;
    public static final int miuix_color_green_dark_level2 = 0x7f06039c;
    public static final int miuix_color_green_dark_level3 = 0x7f06039d;
    public static final int miuix_color_green_dark_primary_default = 0x7f06039e;
    public static final int miuix_color_green_dark_primary_disable = 0x7f06039f;
    public static final int miuix_color_green_dark_primary_hover = 0x7f0603a0;
    public static final int miuix_color_green_dark_primary_pressed = 0x7f0603a1;
    public static final int miuix_color_green_dark_secondary_default = 0x7f0603a2;
    public static final int miuix_color_green_dark_secondary_disable = 0x7f0603a3;
    public static final int miuix_color_green_dark_secondary_hover = 0x7f0603a4;
    public static final int miuix_color_green_dark_secondary_pressed = 0x7f0603a5;
    public static final int miuix_color_green_dark_solid_level1 = 0x7f0603a6;
    public static final int miuix_color_green_dark_solid_level2 = 0x7f0603a7;
    public static final int miuix_color_green_dark_solid_level3 = 0x7f0603a8;
    /**
     * green light spans 0x7f0603a9 to 0x7f0603b6, fourteen ids laid out like the dark block.
     */
    public static final int miuix_color_green_light_level1 = 0x7f0603a9;
    public static final int miuix_color_green_light_level2 = 0x7f0603aa;
    public static final int miuix_color_green_light_level3 = 0x7f0603ab;
    public static final int miuix_color_green_light_primary_default = 0x7f0603ac;
    public static final int miuix_color_green_light_primary_disable = 0x7f0603ad;
    public static final int miuix_color_green_light_primary_hover = 0x7f0603ae;
    public static final int miuix_color_green_light_primary_pressed = 0x7f0603af;
    public static final int miuix_color_green_light_secondary_default = 0x7f0603b0;
    public static final int miuix_color_green_light_secondary_disable = 0x7f0603b1;
    public static final int miuix_color_green_light_secondary_hover = 0x7f0603b2;
    public static final int miuix_color_green_light_secondary_pressed = 0x7f0603b3;
    public static final int miuix_color_green_light_solid_level1 = 0x7f0603b4;
    public static final int miuix_color_green_light_solid_level2 = 0x7f0603b5;
    public static final int miuix_color_green_light_solid_level3 = 0x7f0603b6;
    /**
     * green solid has ten ids, 0x7f0603b7 to 0x7f0603c0, with the same 10, 100, 20 ... 90 order.
     */
    public static final int miuix_color_green_solid_10 = 0x7f0603b7;
    public static final int miuix_color_green_solid_100 = 0x7f0603b8;
    public static final int miuix_color_green_solid_20 = 0x7f0603b9;
    public static final int miuix_color_green_solid_30 = 0x7f0603ba;
    public static final int miuix_color_green_solid_40 = 0x7f0603bb;
    public static final int miuix_color_green_solid_50 = 0x7f0603bc;
    public static final int miuix_color_green_solid_60 = 0x7f0603bd;
    public static final int miuix_color_green_solid_70 = 0x7f0603be;
    public static final int miuix_color_green_solid_80 = 0x7f0603bf;
    public static final int miuix_color_green_solid_90 = 0x7f0603c0;
    /**
     * grey dark spans 0x7f0603c1 to 0x7f0603ce and follows the full family pattern.
     */
    public static final int miuix_color_grey_dark_level1 = 0x7f0603c1;
    public static final int miuix_color_grey_dark_level2 = 0x7f0603c2;
    public static final int miuix_color_grey_dark_level3 = 0x7f0603c3;
    public static final int miuix_color_grey_dark_primary_default = 0x7f0603c4;
    public static final int miuix_color_grey_dark_primary_disable = 0x7f0603c5;
    public static final int miuix_color_grey_dark_primary_hover = 0x7f0603c6;
    public static final int miuix_color_grey_dark_primary_pressed = 0x7f0603c7;
    public static final int miuix_color_grey_dark_secondary_default = 0x7f0603c8;
    public static final int miuix_color_grey_dark_secondary_disable = 0x7f0603c9;
    public static final int miuix_color_grey_dark_secondary_hover = 0x7f0603ca;
    public static final int miuix_color_grey_dark_secondary_pressed = 0x7f0603cb;
    public static final int miuix_color_grey_dark_solid_level1 = 0x7f0603cc;
    public static final int miuix_color_grey_dark_solid_level2 = 0x7f0603cd;
    public static final int miuix_color_grey_dark_solid_level3 = 0x7f0603ce;
    /**
     * grey light spans 0x7f0603cf to 0x7f0603dc.
     */
    public static final int miuix_color_grey_light_level1 = 0x7f0603cf;
    public static final int miuix_color_grey_light_level2 = 0x7f0603d0;
    public static final int miuix_color_grey_light_level3 = 0x7f0603d1;
    public static final int miuix_color_grey_light_primary_default = 0x7f0603d2;
    public static final int miuix_color_grey_light_primary_disable = 0x7f0603d3;
    public static final int miuix_color_grey_light_primary_hover = 0x7f0603d4;
    public static final int miuix_color_grey_light_primary_pressed = 0x7f0603d5;
    public static final int miuix_color_grey_light_secondary_default = 0x7f0603d6;
    public static final int miuix_color_grey_light_secondary_disable = 0x7f0603d7;
    public static final int miuix_color_grey_light_secondary_hover = 0x7f0603d8;
    public static final int miuix_color_grey_light_secondary_pressed = 0x7f0603d9;
    public static final int miuix_color_grey_light_solid_level1 = 0x7f0603da;
    public static final int miuix_color_grey_light_solid_level2 = 0x7f0603db;
    public static final int miuix_color_grey_light_solid_level3 = 0x7f0603dc;
    /**
     * grey solid has ten ids, 0x7f0603dd to 0x7f0603e6.
     */
    public static final int miuix_color_grey_solid_10 = 0x7f0603dd;
    public static final int miuix_color_grey_solid_100 = 0x7f0603de;
    public static final int miuix_color_grey_solid_20 = 0x7f0603df;
    public static final int miuix_color_grey_solid_30 = 0x7f0603e0;
    public static final int miuix_color_grey_solid_40 = 0x7f0603e1;
    public static final int miuix_color_grey_solid_50 = 0x7f0603e2;
    public static final int miuix_color_grey_solid_60 = 0x7f0603e3;
    public static final int miuix_color_grey_solid_70 = 0x7f0603e4;
    public static final int miuix_color_grey_solid_80 = 0x7f0603e5;
    public static final int miuix_color_grey_solid_90 = 0x7f0603e6;
    /**
     * lemonyellow has only a level1 id per theme, 0x3e7 and 0x3e8. It sorts under "l" and so is
     * far from the yellow family at the end of the miuix_color entries.
     */
    public static final int miuix_color_lemonyellow_dark_level1 = 0x7f0603e7;
    public static final int miuix_color_lemonyellow_light_level1 = 0x7f0603e8;
    /**
     * The light mask ids, hovered 0x3e9 and pressed 0x3ea, pair with the dark masks above but are
     * not adjacent to them. Sorting splits them because the theme word comes before the state word
     * in these names.
     */
    public static final int miuix_color_light_hovered_mask = 0x7f0603e9;
    public static final int miuix_color_light_pressed_mask = 0x7f0603ea;
    /**
     * magenta has one level1 id per theme, 0x3eb and 0x3ec.
     */
    public static final int miuix_color_magenta_dark_level1 = 0x7f0603eb;
    public static final int miuix_color_magenta_light_level1 = 0x7f0603ec;
    /**
     * orange dark spans 0x7f0603ed to 0x7f0603fa, fourteen ids.
     */
    public static final int miuix_color_orange_dark_level1 = 0x7f0603ed;
    public static final int miuix_color_orange_dark_level2 = 0x7f0603ee;
    public static final int miuix_color_orange_dark_level3 = 0x7f0603ef;
    public static final int miuix_color_orange_dark_primary_default = 0x7f0603f0;
    public static final int miuix_color_orange_dark_primary_disable = 0x7f0603f1;
    public static final int miuix_color_orange_dark_primary_hover = 0x7f0603f2;
    public static final int miuix_color_orange_dark_primary_pressed = 0x7f0603f3;
    public static final int miuix_color_orange_dark_secondary_default = 0x7f0603f4;
    public static final int miuix_color_orange_dark_secondary_disable = 0x7f0603f5;
    public static final int miuix_color_orange_dark_secondary_hover = 0x7f0603f6;
    public static final int miuix_color_orange_dark_secondary_pressed = 0x7f0603f7;
    public static final int miuix_color_orange_dark_solid_level1 = 0x7f0603f8;
    public static final int miuix_color_orange_dark_solid_level2 = 0x7f0603f9;
    public static final int miuix_color_orange_dark_solid_level3 = 0x7f0603fa;
    /**
     * orange light spans 0x7f0603fb to 0x7f060408. The step from primary_disable 0x3ff to
     * primary_hover 0x400 is an ordinary hex carry, not a gap.
     */
    public static final int miuix_color_orange_light_level1 = 0x7f0603fb;
    public static final int miuix_color_orange_light_level2 = 0x7f0603fc;
    public static final int miuix_color_orange_light_level3 = 0x7f0603fd;
    public static final int miuix_color_orange_light_primary_default = 0x7f0603fe;
    public static final int miuix_color_orange_light_primary_disable = 0x7f0603ff;
    public static final int miuix_color_orange_light_primary_hover = 0x7f060400;
    public static final int miuix_color_orange_light_primary_pressed = 0x7f060401;
    public static final int miuix_color_orange_light_secondary_default = 0x7f060402;
    public static final int miuix_color_orange_light_secondary_disable = 0x7f060403;
    public static final int miuix_color_orange_light_secondary_hover = 0x7f060404;
    public static final int miuix_color_orange_light_secondary_pressed = 0x7f060405;
    public static final int miuix_color_orange_light_solid_level1 = 0x7f060406;
    public static final int miuix_color_orange_light_solid_level2 = 0x7f060407;
    public static final int miuix_color_orange_light_solid_level3 = 0x7f060408;
    /**
     * orange solid has ten ids, 0x7f060409 to 0x7f060412.
     */
    public static final int miuix_color_orange_solid_10 = 0x7f060409;
    public static final int miuix_color_orange_solid_100 = 0x7f06040a;
    public static final int miuix_color_orange_solid_20 = 0x7f06040b;
    public static final int miuix_color_orange_solid_30 = 0x7f06040c;
    public static final int miuix_color_orange_solid_40 = 0x7f06040d;
    public static final int miuix_color_orange_solid_50 = 0x7f06040e;
    public static final int miuix_color_orange_solid_60 = 0x7f06040f;
    public static final int miuix_color_orange_solid_70 = 0x7f060410;
    public static final int miuix_color_orange_solid_80 = 0x7f060411;
    public static final int miuix_color_orange_solid_90 = 0x7f060412;
    /**
     * pure_black 0x413 and pure_white 0x414 have no theme word or level, so a single id each
     * serves both themes.
     */
    public static final int miuix_color_pure_black = 0x7f060413;
    public static final int miuix_color_pure_white = 0x7f060414;
    /**
     * purple dark spans 0x7f060415 to 0x7f060422.
     */
    public static final int miuix_color_purple_dark_level1 = 0x7f060415;
    public static final int miuix_color_purple_dark_level2 = 0x7f060416;
    public static final int miuix_color_purple_dark_level3 = 0x7f060417;
    public static final int miuix_color_purple_dark_primary_default = 0x7f060418;
    public static final int miuix_color_purple_dark_primary_disable = 0x7f060419;
    public static final int miuix_color_purple_dark_primary_hover = 0x7f06041a;
    public static final int miuix_color_purple_dark_primary_pressed = 0x7f06041b;
    public static final int miuix_color_purple_dark_secondary_default = 0x7f06041c;
    public static final int miuix_color_purple_dark_secondary_disable = 0x7f06041d;
    public static final int miuix_color_purple_dark_secondary_hover = 0x7f06041e;
    public static final int miuix_color_purple_dark_secondary_pressed = 0x7f06041f;
    public static final int miuix_color_purple_dark_solid_level1 = 0x7f060420;
    public static final int miuix_color_purple_dark_solid_level2 = 0x7f060421;
    public static final int miuix_color_purple_dark_solid_level3 = 0x7f060422;
    /**
     * purple light spans 0x7f060423 to 0x7f060430.
     */
    public static final int miuix_color_purple_light_level1 = 0x7f060423;
    public static final int miuix_color_purple_light_level2 = 0x7f060424;
    public static final int miuix_color_purple_light_level3 = 0x7f060425;
    public static final int miuix_color_purple_light_primary_default = 0x7f060426;
    public static final int miuix_color_purple_light_primary_disable = 0x7f060427;
    public static final int miuix_color_purple_light_primary_hover = 0x7f060428;
    public static final int miuix_color_purple_light_primary_pressed = 0x7f060429;
    public static final int miuix_color_purple_light_secondary_default = 0x7f06042a;
    public static final int miuix_color_purple_light_secondary_disable = 0x7f06042b;
    public static final int miuix_color_purple_light_secondary_hover = 0x7f06042c;
    public static final int miuix_color_purple_light_secondary_pressed = 0x7f06042d;
    public static final int miuix_color_purple_light_solid_level1 = 0x7f06042e;
    public static final int miuix_color_purple_light_solid_level2 = 0x7f06042f;
    public static final int miuix_color_purple_light_solid_level3 = 0x7f060430;
    /**
     * purple solid has ten ids, 0x7f060431 to 0x7f06043a.
     */
    public static final int miuix_color_purple_solid_10 = 0x7f060431;
    public static final int miuix_color_purple_solid_100 = 0x7f060432;
    public static final int miuix_color_purple_solid_20 = 0x7f060433;
    public static final int miuix_color_purple_solid_30 = 0x7f060434;
    public static final int miuix_color_purple_solid_40 = 0x7f060435;
    public static final int miuix_color_purple_solid_50 = 0x7f060436;
    public static final int miuix_color_purple_solid_60 = 0x7f060437;
    public static final int miuix_color_purple_solid_70 = 0x7f060438;
    public static final int miuix_color_purple_solid_80 = 0x7f060439;
    public static final int miuix_color_purple_solid_90 = 0x7f06043a;
    /**
     * red dark spans 0x7f06043b to 0x7f060448. It sorts after purple and is separate from
     * deep_red, which has its own ids above.
     */
    public static final int miuix_color_red_dark_level1 = 0x7f06043b;
    public static final int miuix_color_red_dark_level2 = 0x7f06043c;
    public static final int miuix_color_red_dark_level3 = 0x7f06043d;
    public static final int miuix_color_red_dark_primary_default = 0x7f06043e;
    public static final int miuix_color_red_dark_primary_disable = 0x7f06043f;
    public static final int miuix_color_red_dark_primary_hover = 0x7f060440;
    public static final int miuix_color_red_dark_primary_pressed = 0x7f060441;
    public static final int miuix_color_red_dark_secondary_default = 0x7f060442;
    public static final int miuix_color_red_dark_secondary_disable = 0x7f060443;
    public static final int miuix_color_red_dark_secondary_hover = 0x7f060444;
    public static final int miuix_color_red_dark_secondary_pressed = 0x7f060445;
    public static final int miuix_color_red_dark_solid_level1 = 0x7f060446;
    public static final int miuix_color_red_dark_solid_level2 = 0x7f060447;
    public static final int miuix_color_red_dark_solid_level3 = 0x7f060448;
    /**
     * red light spans 0x7f060449 to 0x7f060456.
     */
    public static final int miuix_color_red_light_level1 = 0x7f060449;
    public static final int miuix_color_red_light_level2 = 0x7f06044a;
    public static final int miuix_color_red_light_level3 = 0x7f06044b;
    public static final int miuix_color_red_light_primary_default = 0x7f06044c;
    public static final int miuix_color_red_light_primary_disable = 0x7f06044d;
    public static final int miuix_color_red_light_primary_hover = 0x7f06044e;
    public static final int miuix_color_red_light_primary_pressed = 0x7f06044f;
    public static final int miuix_color_red_light_secondary_default = 0x7f060450;
    public static final int miuix_color_red_light_secondary_disable = 0x7f060451;
    public static final int miuix_color_red_light_secondary_hover = 0x7f060452;
    public static final int miuix_color_red_light_secondary_pressed = 0x7f060453;
    public static final int miuix_color_red_light_solid_level1 = 0x7f060454;
    public static final int miuix_color_red_light_solid_level2 = 0x7f060455;
    public static final int miuix_color_red_light_solid_level3 = 0x7f060456;
    /**
     * red solid has ten ids, 0x7f060457 to 0x7f060460.
     */
    public static final int miuix_color_red_solid_10 = 0x7f060457;
    public static final int miuix_color_red_solid_100 = 0x7f060458;
    public static final int miuix_color_red_solid_20 = 0x7f060459;
    public static final int miuix_color_red_solid_30 = 0x7f06045a;
    public static final int miuix_color_red_solid_40 = 0x7f06045b;
    public static final int miuix_color_red_solid_50 = 0x7f06045c;
    public static final int miuix_color_red_solid_60 = 0x7f06045d;
    public static final int miuix_color_red_solid_70 = 0x7f06045e;
    public static final int miuix_color_red_solid_80 = 0x7f06045f;
    public static final int miuix_color_red_solid_90 = 0x7f060460;
    /**
     * skyblue has one level1 id per theme, 0x461 and 0x462.
     */
    public static final int miuix_color_skyblue_dark_level1 = 0x7f060461;
    public static final int miuix_color_skyblue_light_level1 = 0x7f060462;
    /**
     * teal exists only as a solid series, ten ids from 0x7f060463 to 0x7f06046c. There are no teal
     * dark or teal light entries here, so a themed teal lookup has no constant to use.
     */
    public static final int miuix_color_teal_solid_10 = 0x7f060463;
    public static final int miuix_color_teal_solid_100 = 0x7f060464;
    public static final int miuix_color_teal_solid_20 = 0x7f060465;
    public static final int miuix_color_teal_solid_30 = 0x7f060466;
    public static final int miuix_color_teal_solid_40 = 0x7f060467;
    public static final int miuix_color_teal_solid_50 = 0x7f060468;
    public static final int miuix_color_teal_solid_60 = 0x7f060469;
    public static final int miuix_color_teal_solid_70 = 0x7f06046a;
    public static final int miuix_color_teal_solid_80 = 0x7f06046b;
    public static final int miuix_color_teal_solid_90 = 0x7f06046c;
    /**
     * transparent is a single id, 0x46d, with no theme pair.
     */
    public static final int miuix_color_transparent = 0x7f06046d;
    /**
     * turquoise (0x46e, 0x46f) and violet (0x470, 0x471) each have just a level1 id per theme.
     */
    public static final int miuix_color_turquoise_dark_level1 = 0x7f06046e;
    public static final int miuix_color_turquoise_light_level1 = 0x7f06046f;
    public static final int miuix_color_violet_dark_level1 = 0x7f060470;
    public static final int miuix_color_violet_light_level1 = 0x7f060471;
    /**
     * The white level series has fifteen ids, 0x7f060472 to 0x7f060480. Its suffixed variants
     * (level3_1, level3_2, level3_3, level9_1) are not the same set as black's. Don't assume a
     * black level name has a white counterpart, or the reverse.
     */
    public static final int miuix_color_white_level1 = 0x7f060472;
    public static final int miuix_color_white_level10 = 0x7f060473;
    public static final int miuix_color_white_level1_1 = 0x7f060474;
    public static final int miuix_color_white_level2 = 0x7f060475;
    public static final int miuix_color_white_level3 = 0x7f060476;
    public static final int miuix_color_white_level3_1 = 0x7f060477;
    public static final int miuix_color_white_level3_2 = 0x7f060478;
    public static final int miuix_color_white_level3_3 = 0x7f060479;
    public static final int miuix_color_white_level4 = 0x7f06047a;
    public static final int miuix_color_white_level5 = 0x7f06047b;
    public static final int miuix_color_white_level6 = 0x7f06047c;
    public static final int miuix_color_white_level7 = 0x7f06047d;
    public static final int miuix_color_white_level8 = 0x7f06047e;
    public static final int miuix_color_white_level9 = 0x7f06047f;
    public static final int miuix_color_white_level9_1 = 0x7f060480;
    /**
     * white solid has eleven ids, 0x7f060481 to 0x7f06048b. It includes solid_25 but lacks black's
     * 45, 65 and 75, so the two solid series differ in both count and steps.
     */
    public static final int miuix_color_white_solid_10 = 0x7f060481;
    public static final int miuix_color_white_solid_100 = 0x7f060482;
    public static final int miuix_color_white_solid_20 = 0x7f060483;
    public static final int miuix_color_white_solid_25 = 0x7f060484;
    public static final int miuix_color_white_solid_30 = 0x7f060485;
    public static final int miuix_color_white_solid_40 = 0x7f060486;
    public static final int miuix_color_white_solid_50 = 0x7f060487;
    public static final int miuix_color_white_solid_60 = 0x7f060488;
    public static final int miuix_color_white_solid_70 = 0x7f060489;
    public static final int miuix_color_white_solid_80 = 0x7f06048a;
    public static final int miuix_color_white_solid_90 = 0x7f06048b;
    /**
     * yellow dark spans 0x7f06048c to 0x7f060499, the last themed full family.
     */
    public static final int miuix_color_yellow_dark_level1 = 0x7f06048c;
    public static final int miuix_color_yellow_dark_level2 = 0x7f06048d;
    public static final int miuix_color_yellow_dark_level3 = 0x7f06048e;
    public static final int miuix_color_yellow_dark_primary_default = 0x7f06048f;
    public static final int miuix_color_yellow_dark_primary_disable = 0x7f060490;
    public static final int miuix_color_yellow_dark_primary_hover = 0x7f060491;
    public static final int miuix_color_yellow_dark_primary_pressed = 0x7f060492;
    public static final int miuix_color_yellow_dark_secondary_default = 0x7f060493;
    public static final int miuix_color_yellow_dark_secondary_disable = 0x7f060494;
    public static final int miuix_color_yellow_dark_secondary_hover = 0x7f060495;
    public static final int miuix_color_yellow_dark_secondary_pressed = 0x7f060496;
    public static final int miuix_color_yellow_dark_solid_level1 = 0x7f060497;
    public static final int miuix_color_yellow_dark_solid_level2 = 0x7f060498;
    public static final int miuix_color_yellow_dark_solid_level3 = 0x7f060499;
    /**
     * yellow light spans 0x7f06049a to 0x7f0604a7.
     */
    public static final int miuix_color_yellow_light_level1 = 0x7f06049a;
    public static final int miuix_color_yellow_light_level2 = 0x7f06049b;
    public static final int miuix_color_yellow_light_level3 = 0x7f06049c;
    public static final int miuix_color_yellow_light_primary_default = 0x7f06049d;
    public static final int miuix_color_yellow_light_primary_disable = 0x7f06049e;
    public static final int miuix_color_yellow_light_primary_hover = 0x7f06049f;
    public static final int miuix_color_yellow_light_primary_pressed = 0x7f0604a0;
    public static final int miuix_color_yellow_light_secondary_default = 0x7f0604a1;
    public static final int miuix_color_yellow_light_secondary_disable = 0x7f0604a2;
    public static final int miuix_color_yellow_light_secondary_hover = 0x7f0604a3;
    public static final int miuix_color_yellow_light_secondary_pressed = 0x7f0604a4;
    public static final int miuix_color_yellow_light_solid_level1 = 0x7f0604a5;
    public static final int miuix_color_yellow_light_solid_level2 = 0x7f0604a6;
    public static final int miuix_color_yellow_light_solid_level3 = 0x7f0604a7;
    /**
     * yellow solid has ten ids, 0x7f0604a8 to 0x7f0604b1, and ends the miuix_color_ entries.
     */
    public static final int miuix_color_yellow_solid_10 = 0x7f0604a8;
    public static final int miuix_color_yellow_solid_100 = 0x7f0604a9;
    public static final int miuix_color_yellow_solid_20 = 0x7f0604aa;
    public static final int miuix_color_yellow_solid_30 = 0x7f0604ab;
    public static final int miuix_color_yellow_solid_40 = 0x7f0604ac;
    public static final int miuix_color_yellow_solid_50 = 0x7f0604ad;
    public static final int miuix_color_yellow_solid_60 = 0x7f0604ae;
    public static final int miuix_color_yellow_solid_70 = 0x7f0604af;
    public static final int miuix_color_yellow_solid_80 = 0x7f0604b0;
    public static final int miuix_color_yellow_solid_90 = 0x7f0604b1;
    /**
     * The default card drawable and foreground ids run from 0x7f0604b2 to 0x7f0604b9 as dark/light
     * pairs, dark first since 'd' < 'l'. These names carry no level or state suffix, unlike the
     * card hovered and pressed ids near the top.
     */
    public static final int miuix_default_card_drawable_color_dark = 0x7f0604b2;
    public static final int miuix_default_card_drawable_color_light = 0x7f0604b3;
    public static final int miuix_default_card_drawable_color_tint_dark = 0x7f0604b4;
    public static final int miuix_default_card_drawable_color_tint_light = 0x7f0604b5;
    public static final int miuix_default_card_drawable_press_fg_color_dark = 0x7f0604b6;
    public static final int miuix_default_card_drawable_press_fg_color_light = 0x7f0604b7;
    public static final int miuix_default_card_fg_color_dark = 0x7f0604b8;
    public static final int miuix_default_card_fg_color_light = 0x7f0604b9;
    /**
     * The default role colors start here, mostly in dark/light pairs with dark on the even id,
     * e.g. action_icon_tint dark 0x4ba and light 0x4bb. Which of a pair applies is up to the
     * caller; this class only supplies both ids.
     */
    public static final int miuix_default_color_action_icon_tint_dark = 0x7f0604ba;
    public static final int miuix_default_color_action_icon_tint_light = 0x7f0604bb;
    public static final int miuix_default_color_caution_container_dark = 0x7f0604bc;
    public static final int miuix_default_color_caution_container_light = 0x7f0604bd;
    public static final int miuix_default_color_caution_dark = 0x7f0604be;
    public static final int miuix_default_color_caution_light = 0x7f0604bf;
    public static final int miuix_default_color_container_list_dark = 0x7f0604c0;
    public static final int miuix_default_color_container_list_light = 0x7f0604c1;
    /**
     * container_list_solid sorts after container_list because the longer name extends the shorter
     * one. That places the solid pair at 0x4c2 and 0x4c3, right after the plain pair.
     */
    public static final int miuix_default_color_container_list_solid_dark = 0x7f0604c2;
    public static final int miuix_default_color_container_list_solid_light = 0x7f0604c3;
    public static final int miuix_default_color_container_notice_bar_dark = 0x7f0604c4;
    public static final int miuix_default_color_container_notice_bar_light = 0x7f0604c5;
    public static final int miuix_default_color_error_container_dark = 0x7f0604c6;
    public static final int miuix_default_color_error_container_light = 0x7f0604c7;
    public static final int miuix_default_color_error_dark = 0x7f0604c8;
    public static final int miuix_default_color_error_light = 0x7f0604c9;
    public static final int miuix_default_color_mask_dark = 0x7f0604ca;
    public static final int miuix_default_color_mask_light = 0x7f0604cb;
    public static final int miuix_default_color_mask_menu_dark = 0x7f0604cc;
    public static final int miuix_default_color_mask_menu_light = 0x7f0604cd;
    public static final int miuix_default_color_on_caution_dark = 0x7f0604ce;
    public static final int miuix_default_color_on_caution_light = 0x7f0604cf;
    public static final int miuix_default_color_on_error_dark = 0x7f0604d0;
    public static final int miuix_default_color_on_error_light = 0x7f0604d1;
    public static final int miuix_default_color_on_primary_dark = 0x7f0604d2;
    public static final int miuix_default_color_on_primary_light = 0x7f0604d3;
    public static final int miuix_default_color_on_secondary_dark = 0x7f0604d4;
    public static final int miuix_default_color_on_secondary_light = 0x7f0604d5;
    /**
     * Sorting splits the on_surface pair. on_surface_dark is 0x4d6, the two empty_state ids follow
     * at 0x4d7 and 0x4d8, and on_surface_light is 0x4d9. This happens because "empty" sorts
     * between "dark" and "light", so a pair's ids are not always adjacent.
     */
    public static final int miuix_default_color_on_surface_dark = 0x7f0604d6;
    public static final int miuix_default_color_on_surface_empty_state_dark = 0x7f0604d7;
    public static final int miuix_default_color_on_surface_empty_state_light = 0x7f0604d8;
    public static final int miuix_default_color_on_surface_light = 0x7f0604d9;
    /**
     * The remaining on_surface variants (octonary, quaternary, secondary, tertiary) are ordered
     * alphabetically, not by rank. That puts quaternary at 0x4dc before secondary at 0x4de.
     */
    public static final int miuix_default_color_on_surface_octonary_dark = 0x7f0604da;
    public static final int miuix_default_color_on_surface_octonary_light = 0x7f0604db;
    public static final int miuix_default_color_on_surface_quaternary_dark = 0x7f0604dc;
    public static final int miuix_default_color_on_surface_quaternary_light = 0x7f0604dd;
    public static final int miuix_default_color_on_surface_secondary_dark = 0x7f0604de;
    public static final int miuix_default_color_on_surface_secondary_light = 0x7f0604df;
    public static final int miuix_default_color_on_surface_tertiary_dark = 0x7f0604e0;
    public static final int miuix_default_color_on_surface_tertiary_light = 0x7f0604e1;
    public static final int miuix_default_color_on_tertiary_dark = 0x7f0604e2;
    public static final int miuix_default_color_on_tertiary_light = 0x7f0604e3;
    public static final int miuix_default_color_outline_dark = 0x7f0604e4;
    public static final int miuix_default_color_outline_light = 0x7f0604e5;
    public static final int miuix_default_color_primary_dark = 0x7f0604e6;
    public static final int miuix_default_color_primary_light = 0x7f0604e7;
    public static final int miuix_default_color_secondary_dark = 0x7f0604e8;
    public static final int miuix_default_color_secondary_light = 0x7f0604e9;
    /**
     * surface_container_dark is 0x4ea, while surface_container_light is 0x4ed. The high pair sits
     * between them at 0x4eb and 0x4ec because "high" sorts between "dark" and "light".
     */
    public static final int miuix_default_color_surface_container_dark = 0x7f0604ea;
    public static final int miuix_default_color_surface_container_high_dark = 0x7f0604eb;
    public static final int miuix_default_color_surface_container_high_light = 0x7f0604ec;
    public static final int miuix_default_color_surface_container_light = 0x7f0604ed;
    /**
     * The list, list_solid, low and medium container pairs follow at 0x4ee to 0x4f5, each adjacent
     * dark then light, since their suffix words all sort after "light".
     */
    public static final int miuix_default_color_surface_container_list_dark = 0x7f0604ee;
    public static final int miuix_default_color_surface_container_list_light = 0x7f0604ef;
    public static final int miuix_default_color_surface_container_list_solid_dark = 0x7f0604f0;
    public static final int miuix_default_color_surface_container_list_solid_light = 0x7f0604f1;
    public static final int miuix_default_color_surface_container_low_dark = 0x7f0604f2;
    public static final int miuix_default_color_surface_container_low_light = 0x7f0604f3;
    public static final int miuix_default_color_surface_container_medium_dark = 0x7f0604f4;
    public static final int miuix_default_color_surface_container_medium_light = 0x7f0604f5;
    /**
     * The plain surface pair is split the same way: surface_dark is 0x4f6, surface_light is 0x4fb,
     * and the high and highest pairs fall between them.
     */
    public static final int miuix_default_color_surface_dark = 0x7f0604f6;
    public static final int miuix_default_color_surface_high_dark = 0x7f0604f7;
    public static final int miuix_default_color_surface_high_light = 0x7f0604f8;
    public static final int miuix_default_color_surface_highest_dark = 0x7f0604f9;
    public static final int miuix_default_color_surface_highest_light = 0x7f0604fa;
    public static final int miuix_default_color_surface_light = 0x7f0604fb;
    /**
     * surface low, medium, notice_bar and popwindow pairs then run in order from 0x4fc to 0x503.
     */
    public static final int miuix_default_color_surface_low_dark = 0x7f0604fc;
    public static final int miuix_default_color_surface_low_light = 0x7f0604fd;
    public static final int miuix_default_color_surface_medium_dark = 0x7f0604fe;
    public static final int miuix_default_color_surface_medium_light = 0x7f0604ff;
    public static final int miuix_default_color_surface_notice_bar_dark = 0x7f060500;
    public static final int miuix_default_color_surface_notice_bar_light = 0x7f060501;
    public static final int miuix_default_color_surface_popwindow_dark = 0x7f060502;
    public static final int miuix_default_color_surface_popwindow_light = 0x7f060503;
    /**
     * tertiary dark 0x504 and light 0x505 close the default role colors.
     */
    public static final int miuix_default_color_tertiary_dark = 0x7f060504;
    public static final int miuix_default_color_tertiary_light = 0x7f060505;
    /**
     * The folme tint ids run from 0x7f060506 to 0x7f060512. blink_tint and hover_tint have no
     * theme word. hover_tint also has separate dark and light ids, so three ids exist for hover
     * alone.
     */
    public static final int miuix_folme_color_blink_tint = 0x7f060506;
    public static final int miuix_folme_color_hover_tint = 0x7f060507;
    public static final int miuix_folme_color_hover_tint_dark = 0x7f060508;
    public static final int miuix_folme_color_hover_tint_light = 0x7f060509;
    /**
     * touch_tint has a base id plus dark and light ids, and each theme also has p1 to p3 variants.
     * That makes nine touch ids in total, 0x50a to 0x512, with each theme's plain id sorting
     * before its p variants.
     */
    public static final int miuix_folme_color_touch_tint = 0x7f06050a;
    public static final int miuix_folme_color_touch_tint_dark = 0x7f06050b;
    public static final int miuix_folme_color_touch_tint_dark_p1 = 0x7f06050c;
    public static final int miuix_folme_color_touch_tint_dark_p2 = 0x7f06050d;
    public static final int miuix_folme_color_touch_tint_dark_p3 = 0x7f06050e;
    public static final int miuix_folme_color_touch_tint_light = 0x7f06050f;
    public static final int miuix_folme_color_touch_tint_light_p1 = 0x7f060510;
    public static final int miuix_folme_color_touch_tint_light_p2 = 0x7f060511;
    public static final int miuix_folme_color_touch_tint_light_p3 = 0x7f060512;
    /**
     * The numbering jumps again from 0x7f060512 to 0x7f060585 for the two notification ids, which
     * are adjacent to each other. Any code that iterates ids by range would skip or misname colors
     * across such gaps.
     */
    public static final int notification_action_color_filter = 0x7f060585;
    public static final int notification_icon_bg_color = 0x7f060586;
    /**
     * The last pair, word_photo_color at 0x7f0605b9 and its dark variant at 0x7f0605ba, follows
     * one more gap. Here the unsuffixed name takes the lower id because a name sorts before any
     * longer name that starts with it.
     */
    public static final int word_photo_color = 0x7f0605b9;
    public static final int word_photo_color_dark = 0x7f0605ba;

    /**
     * The private constructor is the only constructor, so no code outside this class can create an
     * instance, and reading the constants needs no object.
     */
    private R$color() {}
}
