package unnamed;

/*
 * Base of a screen that lets the player pick one item out of the storage bags: it opens
 * InventoryScreen in mode 1 as its child, which puts the chosen item (or null for an empty cell)
 * into pickedItem and then closes itself through detach().
 */
abstract class PickerScreen extends StatusBarWidget {
    /** The item InventoryScreen (mode 1) handed back; null until one is picked. */
    Item pickedItem = null;

    PickerScreen(Window parent, byte count) {
        super(parent, count);
    }
}
