package unnamed;

/** Marks an item whose description the item panels do not show. */
interface HiddenInfoItem {
}
