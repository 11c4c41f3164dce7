/*
 * Binds a list of circle post entities to list rows, each showing the poster's nickname, creation
 * time, content, view count, reply count and a round avatar loaded through xUtils. The constructor
 * builds one ImageOptions that is reused for every avatar bind. getView inflates a row only when
 * it is given no recycled view, and caches that row's child views in a ViewHolder stored as the
 * view's tag, so later binds skip findViewById.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Circle_PostsInfo_Entity;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.view.CircularImage;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 圈子帖子适配器
 */
public class CirclePostsAdapter extends BaseAdapter {

    /**
     * Kept by reference rather than copied, so getCount and getView always read the caller's
     * current list contents.
     */
    private List<Circle_PostsInfo_Entity> posts;
    private Context context;
    /**
     * Reassigned on every getView call, so between calls it only refers to the holder of the row
     * bound most recently.
     */
    public ViewHolder holder = null;
    private LayoutInflater inflater;
    private ImageOptions imageOptions;
    LogUtil logger = LogUtil.getInstance();

    /**
     * Builds the avatar options once: a 50dp square with a 25dp corner radius, half the side, so
     * the image renders as a circle. The default head drawable shows while the image loads and
     * when loading fails.
     */
    public CirclePostsAdapter(List<Circle_PostsInfo_Entity> posts, Context context) {
        this.posts = posts;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        //设置头像图片样式
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                .setRadius(DensityUtil.dip2px(25))
                .setLoadingDrawableId(R.drawable.eksp_head_default)
                .setFailureDrawableId(R.drawable.eksp_head_default)
                .build();
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // children are looked up once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.eksp_circles_list_item, null);
            holder = new ViewHolder();
            holder.headImage = (CircularImage) convertView.findViewById(R.id.circle_item_headimg);
            holder.nickname = (TextView) convertView.findViewById(R.id.circle_item_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.circle_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.circle_item_content);
            holder.look = (TextView) convertView.findViewById(R.id.circle_item_look);
            holder.comment = (TextView) convertView.findViewById(R.id.circle_item_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Circle_PostsInfo_Entity post = posts.get(position);
        // 用户昵称
        holder.nickname.setText(post.getNickname());
        // 发帖时间
        holder.time.setText(post.getCreatetime());
        // 帖子内容
        holder.content.setText(post.getContent());
        // 浏览量
        holder.look.setText(post.getSpreadnum());
        // 评论量
        holder.comment.setText(post.getReplyqty());
        // 用户头像
        logger.log(post.getImageurl());
        // Every bind rewrites all text fields and rebinds the avatar URL, so a recycled row never
        // keeps the previous post's values.
        x.image().bind(holder.headImage, post.getImageurl(), imageOptions);
        return convertView;
    }

    private class ViewHolder {
        private CircularImage headImage;
        private TextView nickname;
        private TextView time;
        private TextView content;
        private TextView look;
        private TextView comment;
    }

}
