/*
 * Plain value holder for one purchasable item: a resource id, an amount, a name, an item id and
 * free-form extra data. Lists of these are stored in PrefsTransaction, so they are serialized
 * along with it.
 */
package pl.tallatia.api.mpm.core;

import pl.tallatia.api.util.Log;

public class TallatiaApiProduct {

    private int drawable;
    private int amount;
    private String name;
    private String itemId;
    private String additionalData;

    /**
     * No value is checked, so null strings and any amount, including zero or negative, are kept as
     * given.
     */
    public TallatiaApiProduct(int drawable, int amount, String name, String itemId, String additionalData) {

        Log.d(TallatiaApiProduct.class.getSimpleName(), "creating new product: " + name);

        this.drawable = drawable;
        this.amount = amount;
        this.name = name;
        this.itemId = itemId;
        this.additionalData = additionalData;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getItemId() {
        return itemId;
    }

    public String getAdditionalData() {
        return additionalData;
    }

}
