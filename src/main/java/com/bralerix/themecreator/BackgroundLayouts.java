/*
 * Turns background groups into a flat list of typed layout items for a grid. Each group
 * contributes a header item and its backgrounds. The first group also gets the shared gallery and
 * camera entries right after its header, and every group's backgrounds are trimmed so its rows
 * come out full. With null or no groups, the list holds only a "Hot" header and the two default
 * entries.
 */
package com.bralerix.themecreator;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.themecreator.model.Background;
import com.bralerix.themecreator.model.BackgroundGroup;
import com.bralerix.themecreator.model.BackgroundLayoutItem;

import java.util.ArrayList;
import java.util.List;

public class BackgroundLayouts {

    /**
     * Shared by every call and by the Hot group, which wraps this same list. Gallery is added
     * before camera, so the default entries appear in that order.
     */
    static List<Background> defaultBackgrounds = new ArrayList<>();

    static {
        Background gallery = new Background(null, null, R.drawable.ic_custom_theme_gallery, 2);
        defaultBackgrounds.add(gallery);
        Background camera = new Background(null, null, R.drawable.ic_custom_theme_camera, 1);
        defaultBackgrounds.add(camera);
    }

    // item types: 2 group header, 3 default entry, 1 background of a group
    public static List<BackgroundLayoutItem> buildLayoutItems(List<BackgroundGroup> groups, int spanCount) {
        List<BackgroundLayoutItem> items = new ArrayList<>();
        if (groups == null || groups.size() == 0) {
            addHotGroup(items);
            return items;
        }
        for (int i = 0; i < groups.size(); ++i) {
            BackgroundGroup group = groups.get(i);
            items.add(new BackgroundLayoutItem(2, group));
            if (i == 0) {
                for (int j = 0; j < defaultBackgrounds.size(); ++j) {
                    items.add(new BackgroundLayoutItem(3, defaultBackgrounds.get(j)));
                }
            }
            // Drops the tail that would leave a partial row, and the first group counts its
            // default entries too. For example, 11 resources, 2 defaults and span 4 give 11 - 13 %
            // 4 = 10, so 12 items fill three rows, while a later group with 11 gives 11 - 3 = 8. A
            // negative count adds nothing, and a spanCount of zero throws ArithmeticException.
            int count = i == 0 ? (group.resources.size()) - (group.resources.size() + defaultBackgrounds.size()) % spanCount : (group.resources.size()) - (group.resources.size()) % spanCount;
            for (int index = 0; index < count; ++index) {
                Background background = group.resources.get(index);
                items.add(new BackgroundLayoutItem(1, background));
            }
        }
        return items;
    }

    /**
     * Used only when there are no groups. The header of type 2 followed by type 3 entries matches
     * what the first real group gets.
     */
    private static void addHotGroup(List<BackgroundLayoutItem> items) {
        BackgroundGroup hot = new BackgroundGroup("Hot", defaultBackgrounds);
        BackgroundLayoutItem hotItem = new BackgroundLayoutItem(2, hot);
        items.add(hotItem);
        for (int i = 0; i < defaultBackgrounds.size(); ++i) {
            BackgroundLayoutItem item = new BackgroundLayoutItem(3, defaultBackgrounds.get(i));
            items.add(item);
        }
    }
}
