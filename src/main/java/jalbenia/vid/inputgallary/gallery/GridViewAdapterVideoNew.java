package jalbenia.vid.inputgallary.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery grid's adapter. The list and the entry playing are static, so the lock screen, the
 * background player and the notification panel read the same folder as the main screen.
 */
public class GridViewAdapterVideoNew extends BaseAdapter {
    public static List<GalleryModel> mGalleryModelList = new ArrayList<>();
    public static int currentpos = 0;
    private final Context context;

    public GridViewAdapterVideoNew(Context context, List<GalleryModel> galleryModelList) {
        this.context = context;
        mGalleryModelList = galleryModelList;
    }

    @Override
    public int getCount() {
        return mGalleryModelList.size();
    }

    @Override
    public GalleryModel getItem(int position) {
        return mGalleryModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name = convertView == null ? new TextView(context) : (TextView) convertView;
        name.setText(new File(getItem(position).url).getName());
        return name;
    }
}
