/*
 * Binds knowledge articles to list rows with a title, content text and a 110 by 80 dp thumbnail
 * loaded through xUtils. Rows are inflated on first use and reused after that, with their child
 * views cached in a ViewHolder stored as the view's tag. The image options are built once in the
 * constructor. The article placeholder shows while an image loads and when it fails.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.KnowledgeList_Entity;
import com.torleren.eksp.utils.LogUtil;

import java.util.List;

import org.xutils.x;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

public class KnowledgeAdapter extends BaseAdapter
{
    /**
     * Public and overwritten on every getView call, so it only refers to the row bound most
     * recently.
     */
    public ViewHolder holder;
    LogUtil logger = LogUtil.getInstance();
    private Context context;
    private List<KnowledgeList_Entity> knowledgeList;
    private LayoutInflater inflater;

    public KnowledgeAdapter(Context context, List<KnowledgeList_Entity> knowledgeList)
    {
        this.context = context;
        this.knowledgeList = knowledgeList;
        inflater = LayoutInflater.from(context);
        // A radius of 0 dp leaves the thumbnail corners square.
        imageOptions = new ImageOptions.Builder()
            .setSize(DensityUtil.dip2px(110.0F), DensityUtil.dip2px(80.0F)).setRadius(DensityUtil.dip2px(0.0F))
            .setLoadingDrawableId(R.drawable.eksp_knowledgelist_default)
            .setFailureDrawableId(R.drawable.eksp_knowledgelist_default).build();
    }

    @Override
    public int getCount()
    {
        return knowledgeList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return knowledgeList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        holder = null;
        if (convertView == null)
        {
            // Inflates with a new inflater obtained from the stored context rather than the
            // inflater field; with a null parent the layout's root layout params are not applied
            // from the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.eksp_knowledge_list_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.knowled_item_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.knowled_item_text);
            holder.contentView = (TextView) convertView.findViewById(R.id.knowled_item_content);
            convertView.setTag(holder);
        }
        else
        {
            // A reused row already carries the holder that was set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(knowledgeList.get(position).getTitle());
        holder.contentView.setText(knowledgeList.get(position).getContent());
        // Binding this item's URL replaces a recycled row's old image, with the placeholder shown
        // until the new one arrives.
        x.image().bind(holder.imageView, knowledgeList.get(position).getImgurl(), imageOptions);
        return convertView;
    }

    class ViewHolder
    {
        ImageView imageView;
        TextView titleView;
        TextView contentView;
    }

    private ImageOptions imageOptions;
}
