package app.media.listener;

/**
 * VideoPickerAdapter's callback for a tapped row.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
