package reviews.emotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jiangteng.fjtljy.R;

import java.util.List;

/**
 * One page of the emoji grid: the given keys, then a delete cell last. Cells are itemWidth squares.
 */
public class EmotionGvAdapter extends BaseAdapter {

    private Context context;
    private List<String> emotionNames;
    private int itemWidth;

    public EmotionGvAdapter(Context context, List<String> emotionNames, int itemWidth) {
        this.context = context;
        this.emotionNames = emotionNames;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        // One more than the keys, for the delete cell. An empty list still gives a page with only
        // the delete cell.
        return emotionNames.size() + 1;
    }

    /**
     * The key at position; null for the delete cell.
     */
    @Override
    public String getItem(int position) {
        return position < emotionNames.size() ? emotionNames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell is an ImageView, so a recycled view can be cast directly.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            // The size is set only on new views; recycled ones keep the itemWidth of this same
            // adapter.
            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        }
        String key = getItem(position);
        // Keys must be emojiMap keys: any other key gets null, and unboxing it to the resource int
        // throws.
        view.setImageResource(key == null ? R.drawable.hw_emoji_del : EmotionUtils.emojiMap.get(key));
        return view;
    }
}
