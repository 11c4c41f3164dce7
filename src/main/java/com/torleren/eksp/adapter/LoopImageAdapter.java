/*
 * Supplies full-size image views for an image carousel from a list of URLs, loaded with Universal
 * Image Loader using memory and disk caching. When looping is switched on through setLooping, the
 * count becomes Integer.MAX_VALUE. Each position is then folded back into the list with a modulo,
 * so the carousel can keep scrolling. The alt and link lists are stored alongside the URLs. The
 * loader singleton is initialised with a default configuration whenever an adapter is built.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torleren.eksp.R;

import java.util.List;

public class LoopImageAdapter extends BaseAdapter
{
    private Context context;
    private List<String> urls;
    private List<String> altUrls;
    private List<String> linkUrls;
    private int realCount;
    private boolean looping;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    
    public LoopImageAdapter(Context context, List<String> imgUrlList, List<String> altList, List<String> linkList)
    {
        this.context = context;
        this.urls = imgUrlList;
        // When the list is null, realCount keeps its default of 0.
        if(imgUrlList != null)
        {
            // realCount is fixed here. In looping mode, toRealPosition reads the list's current size,
            // so later changes to the list's size are reflected.
            this.realCount = this.urls.size();
        }
        this.altUrls = altList;
        this.linkUrls = linkList;
        this.looping = false;
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this.context);
        // Configures the shared ImageLoader singleton; the display options built below are passed
        // on each displayImage call.
        imageLoader.init(configuration);
        // The stub drawable shows while loading, and the empty-URI and failure cases both show the
        // same fallback drawable.
        displayOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.eksp_ic_launcher)
        .showImageForEmptyUri(R.drawable.eksp_yhq_1)
        .showImageOnFail(R.drawable.eksp_yhq_1)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
    }

    @Override
    public int getCount()
    {
       // Integer.MAX_VALUE makes the list effectively unbounded, and toRealPosition maps each
       // index back into range.
       return this.looping ? Integer.MAX_VALUE : this.urls.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the adapter position itself, not the URL at that position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * Looping mode needs a non-empty list, because the position is taken modulo its size.
     */
    private int toRealPosition(int position)
    {
        // e.g. with 3 urls, position 7 maps to 1.
        return this.looping ? position % this.urls.size(): position; 
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = holder.imageView = new ImageView(this.context);
            holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        imageLoader.displayImage(urls.get(toRealPosition(position)), holder.imageView, displayOptions);
        // A new listener with an empty body is set on each bind, which also makes the image view
        // clickable.
        holder.imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        return convertView;
    }
    
    /**
     * Returns this so the call can be chained after the constructor; because getCount changes with
     * this flag, an adapter already attached to a view needs notifyDataSetChanged for the new
     * count to take effect.
     */
    public LoopImageAdapter setLooping(boolean loop)
    {
        this.looping = loop;
        return this;
    }
    
    private static class ViewHolder
    {
        ImageView imageView;
    }
}
