/*
 * Stand-in for the SMS billing service, which is not part of this build. It reports each
 * product's price and SMS count and answers every purchase as unpaid, so the game refuses the
 * purchase with its own message. It has no key, switch or setting that makes it pay.
 */
package rpg;

public class Billing {
    /** The billing service the game talks to. */
    public static Billing instance = new Billing();

    // {price, SMS count} per product: 0 is the game unlock, 1..7 the store items
    private static final byte[][] PRICES = {
        {6, 3}, {2, 1}, {4, 2}, {4, 2}, {6, 3}, {4, 2}, {2, 1}, {2, 1}
    };

    protected Billing() {
    }

    public static Billing getInstance() {
        return instance;
    }

    /** Price and number of SMS messages of a product, as {price, smsCount}. */
    public byte[] getPriceInfo(int product) {
        if (product < 0 || product >= PRICES.length) product = 0;
        return new byte[]{PRICES[product][0], PRICES[product][1]};
    }

    /** Sends the purchase SMS for a product; true only when it was paid. Always unpaid here. */
    public boolean purchase(int product) {
        return false;
    }
}
