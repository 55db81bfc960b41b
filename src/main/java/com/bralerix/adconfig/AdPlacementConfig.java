/*
 * Holds ad placement ids, a default theme name array and several static string sets and lists, all
 * set up when the class is first initialized. The first static block picks three placement ids by
 * a feature flag and sets two fixed ones. The second static block fills the five hash sets through
 * their private init methods and then calls AppConfig2.init(). Java runs field initializers and
 * static blocks in textual order, so the sets must be declared above the block that fills them.
 */
package com.bralerix.adconfig;

import com.drarino.flags.FeatureFlags;
import com.bralerix.application.AppConfig2;
import com.bralerix.util2.NetworkUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdPlacementConfig {

    /**
     * Non-final, unlike the three below, so other code can reassign these two after class
     * initialization; both still get a value in the first static block.
     */
    public static String emojiIconAdPlacement;
    public static String moreThemesAdPlacement;
    /**
     * Blank finals: the compiler requires every path through the first static block to assign each
     * of these exactly once, which is why both branches set newsFeedAdPlacement and the last two
     * are set after the if.
     */
    public static final String newsFeedAdPlacement;
    public static final String themeDetailAdPlacement;
    public static final String themeMoreMenuPlacement;

    static {
        // When the flag is on, the three ids come from NetworkUtils2.getPlacementId keyed by a
        // lookup name; otherwise fixed literal ids are used. The flag is read only once, at class
        // initialization, so changing it later does not affect these fields.
        if (FeatureFlags.USE_SHARED_PLACEMENTS) {
            emojiIconAdPlacement = NetworkUtils2.getPlacementId("kika_common_keyboard_emoji_ucenter_icon_ads_sub1");
            moreThemesAdPlacement = NetworkUtils2.getPlacementId("kika_more_themes_ad");
            newsFeedAdPlacement = NetworkUtils2.getPlacementId("kika_news_feed_ad");
        } else {
            emojiIconAdPlacement = "pro_keyboard_emoji_ucenter_icon_ads";
            moreThemesAdPlacement = "pro_more_theme_native";
            newsFeedAdPlacement = "pro_news_feed_native";
        }

        // Set the same way whatever the flag says.
        themeDetailAdPlacement = "pro_themedetail_nativead_new";
        themeMoreMenuPlacement = "pro_menu_thememore";
    }

    /**
     * Public and non-final, so both the array reference and its two elements can be replaced by
     * other code.
     */
    public static String[] defaultThemeNames = {"Default", "System"};

    /**
     * Filled by the second static block; HashSet drops repeated adds, so a value listed twice is
     * stored once, and contains matches only exact strings.
     */
    public static final Set<String> blockedHashesA = new HashSet<>();
    public static final Set<String> blockedHashesB = new HashSet<>();
    public static final Set<String> blockedHashesC = new HashSet<>();
    public static final Set<String> blockedHashesD = new HashSet<>();
    public static final Set<String> blockedHashesE = new HashSet<>();

    public static final List<String> stringListA = new ArrayList<>();
    public static final List<String> stringListB = new ArrayList<>();
    public static final List<String> stringListC = new ArrayList<>();
    public static final List<String> stringListD = new ArrayList<>();
    public static final List<String> stringListE = new ArrayList<>();
    public static final List<String> stringListF = new ArrayList<>();
    public static final List<String> stringListG = new ArrayList<>();
    public static final List<String> stringListH = new ArrayList<>();
    public static final List<String> stringListI = new ArrayList<>();
    public static final List<String> stringListJ = new ArrayList<>();

    static {
        // These calls must stay below the set declarations: static code runs top to bottom, and
        // calling an init method earlier would add to a still-null set and fail class
        // initialization.
        initBlockedHashesA();
        initBlockedHashesB();
        initBlockedHashesC();
        initBlockedHashesD();
        initBlockedHashesE();
        // Runs last, after every set is filled, and only once, the first time this class is
        // initialized; anything it throws makes this class's initialization fail.
        AppConfig2.init();
    }

    /**
     * Adds two fixed entries; each init method only adds and never clears, so it relies on being
     * called once from the static block.
     */
    private static void initBlockedHashesA() {
        blockedHashesA.add("e72bcae9a541599f0af37225138993a7");
        blockedHashesA.add("706f253a65cdc8c0873c34c8a4195fec");
    }

    private static void initBlockedHashesB() {
        blockedHashesB.add("1433609fcb510d0613894d06f4b5039b");
        blockedHashesB.add("36d1baad3dcbc5fb5d5dde8f3f90278c");
        blockedHashesB.add("a29074781179d5d60e6495d79fbc6408");
        blockedHashesB.add("492ca4a35a086234f68d26340d3898fd");
        blockedHashesB.add("464e2a120522cf7dd53c97b9974b4978");
        blockedHashesB.add("06024a44c2ac9670a1caba083e516296");
        blockedHashesB.add("ebf69cea93af9daf437ee3d0e17e3d97");
        blockedHashesB.add("bc1d6df04fea1ece41fc99dd248af467");
        blockedHashesB.add("26c506486662ef2d850cfa9ad441383e");
        blockedHashesB.add("7da9c8be6b563ba4fe6141ea3a2362e3");

        blockedHashesB.add("53afeea4a8ecdd350ff36c26e430faea");


        blockedHashesB.add("0204594579a04ddfd63e1da937e14c6d");
        blockedHashesB.add("f8411c6a4d72ad5ee99120f32389a65f");

        blockedHashesB.add("5d65ccac9c6bb1f7767003d85d577dff");


        blockedHashesB.add("d5af1d3c0c82d0635469391452054242");

        blockedHashesB.add("352e12fa02359668d71f8705bbe200c4");

        blockedHashesB.add("0886625fd226efde945b9a91e7fa07ae");

        blockedHashesB.add("401a977c4ccf1a89c58f628ba570ce24");

        blockedHashesB.add("e6b9b422ce4e7cf7dd6f16a2c46a3d3f");

        blockedHashesB.add("f43d99cefc3be7f4c522ed334da4b60b");

        blockedHashesB.add("bbea4c905fed5d72cbeb80bb229824ac");

        blockedHashesB.add("84ce1fc3718eff1c689a6f62976fbc9c");

        blockedHashesB.add("128a87e8008e0f14d3ddd8a3fc8725ae");

        blockedHashesB.add("c9686274d87b380561a6c6941c6c2e52");

        blockedHashesB.add("c0d66915f42db9026b069bdefdcec8ca");
        blockedHashesB.add("77e38cbc20da3e69310f15ca0e39ed88");
        blockedHashesB.add("3d3da68895bcd257e9eb51b9680dd69a");
        blockedHashesB.add("465bfccdb02a0a565844c94aca26fe04");
        blockedHashesB.add("3ede30040a94c0f21ea7954050cb4d6b");
        blockedHashesB.add("99d1b478a9caf50c62484a049e12f65b");
        blockedHashesB.add("5a24c73b2f9230ed6bc486c0e9d5aa30");
        blockedHashesB.add("1d3833beb6f9629505776391211263d1");
        blockedHashesB.add("da5c6ad46bad66604f6ef3264b656f50");
    }

    private static void initBlockedHashesC() {
        blockedHashesC.add("a392ce8d5438eb9f9fc4677da062f95a");
        blockedHashesC.add("026833a9b7ddc412c72a0604d1dc32c5");

        blockedHashesC.add("c05b3bd8b6a74ca92aee27019c38afc1");
    }

    private static void initBlockedHashesD() {
        blockedHashesD.add("ff9e0744ba66c1bd519259ba2560b443");
        blockedHashesD.add("3c3cde0f7fa5bc4cbacde2b571e473a7");

        blockedHashesD.add("ed41bfdaa0da562577f880b8604918b9");
    }

    /**
     * Holds a single entry.
     */
    private static void initBlockedHashesE() {
        blockedHashesE.add("ed1e8a39d990907af00f3c442c6f468a");
    }
}
