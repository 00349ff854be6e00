package game.syronor.billing.gplay;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's item list as the item server gives it: entries "name=code=count" joined by ",". A
 * count above 0 is the points a consumable gives; 0 marks a non-consumable.
 */
public class SyronorInventory {
    private final Map<String, Integer> points = new LinkedHashMap<String, Integer>();

    public SyronorInventory(String reply) {
        if (reply == null) return;
        for (String entry : reply.split(",")) {
            String[] tok = entry.split("=");
            if (tok.length == 3) {
                try {
                    points.put(tok[0], Integer.parseInt(tok[2]));
                } catch (NumberFormatException e) {
                    // not an entry
                }
            }
        }
    }

    public boolean exists(String name) {
        return points.containsKey(name);
    }

    /** The item's count, or -1 for a name that the list does not hold. */
    public int getConsumablePoint(String name) {
        Integer p = points.get(name);
        return p == null ? -1 : p;
    }

    /** True when the reply gave no entry, as for "ERR" or "". */
    public boolean isEmpty() {
        return points.isEmpty();
    }
}
