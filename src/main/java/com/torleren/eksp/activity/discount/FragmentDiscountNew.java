/*
 * Shows a searchable product grid with one large and two small featured images, filled from the
 * same coupon endpoint that the discount list uses. onCreateView wires the views, sets
 * isRefreshing to false and calls loadData, which builds the image options and sends an
 * asynchronous GET whose reply comes back to messageHandler. With isRefreshing false, the handler
 * takes the merge branch: it appends the parsed entries to discountList and binds the head images
 * of the first three entries. Taps open the search screen, the shopping cart, or a detail screen
 * that receives the tapped entry as a Serializable extra.
 */
package com.torleren.eksp.activity.discount;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.ProductAdapter;
import com.torleren.eksp.activity.order.ShoppingCartActivity;
import com.torleren.eksp.entity.Discount_Entity;
import com.torleren.eksp.listviewfilter.ClearEditText;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FragmentDiscountNew extends Fragment {
    /**
     * This handler never ends a refresh animation, because the grid has no pull-to-refresh. It
     * only dismisses the dialog, parses the reply or shows an error toast.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    String result = msg.obj.toString();
                    logger.log(result);
                    try {
                        if (isRefreshing) {
                            lastOrderNumber = 1;
                            JSONObject resultJson = new JSONObject(result);
                            if ("1".equals(resultJson.getString("status"))) {
                                JSONArray array = resultJson.getJSONArray("info");
                                discountList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    // Gson maps each info element onto Discount_Entity by field
                                    // name.
                                    Discount_Entity discount = new Gson().fromJson(array.getJSONObject(i).toString(), Discount_Entity.class);
                                    discountList.add(discount);
                                }
                                if (adapter == null) {
                                }

                                gridView.setAdapter(adapter);
                            } else {
                                ToastHelper.getInstance(context).show("没有找到相关信息");
                            }
                        } else {
                            JSONObject resultJson = new JSONObject(result);
                            if ("1".equals(resultJson.getString("status"))) {
                                JSONArray array = resultJson.getJSONArray("info");
                                List<Discount_Entity> list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    Discount_Entity discount = new Gson().fromJson(array.getJSONObject(i).toString(), Discount_Entity.class);
                                    list.add(discount);
                                }
                                // removeAll followed by addAll keeps one copy of each entry that
                                // equals an existing one and moves it to the end. For example,
                                // [A,B] plus page [A,C] gives [B,A,C].
                                discountList.removeAll(list);
                                discountList.addAll(list);
                                // The first three entries feed the big and two small images. An
                                // image whose entry is missing is left unbound.
                                if (discountList.size() > 0) {
                                    // xUtils loads the URL into the view asynchronously, sized and
                                    // with placeholders from the options built in loadData.
                                    x.image().bind(bigImage, discountList.get(0).getHeadimg(), bigImageOptions);
                                }
                                if (discountList.size() > 1) {
                                    x.image().bind(smallTopImage, discountList.get(1).getHeadimg(), smallImageOptions);
                                }
                                if (discountList.size() > 2) {
                                    x.image().bind(smallBottomImage, discountList.get(2).getHeadimg(), smallImageOptions);
                                }
                                if (adapter == null) {
                                    gridView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                        ToastHelper.getInstance(context).show("解析数据失败");
                        e.printStackTrace();
                    }
                    break;
                // Transport errors from HttpClientUtil only show a toast.
                case HttpClientUtil.APP_HTTP_ERRO:
                    ToastHelper.getInstance(context).show("服务器异常");
                    break;
                case HttpClientUtil.APP_HTTP_NET:
                    ToastHelper.getInstance(context).show("网络不稳定,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_TIMEOUT:
                    ToastHelper.getInstance(context).show("访问服务器超时,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_NO_ADDRESS:
                    ToastHelper.getInstance(context).show("您输入的域名地址有误");
                    break;
            }
        }
    };
    Dialog loadingDialog;
    LogUtil logger = LogUtil.getInstance();
    private Integer lastOrderNumber = 0;
    private Boolean isRefreshing;
    private Context context;
    private List<Discount_Entity> discountList = new ArrayList<>();
    private ClearEditText filterEdit;
    private ImageView cartImage;
    private ProductAdapter adapter;
    private GridView gridView;
    private ImageView bigImage, smallTopImage, smallBottomImage;
    /**
     * Both option sets are built in loadData before the request is sent, so they exist by the time
     * the handler binds images.
     */
    private ImageOptions bigImageOptions, smallImageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eksp_mall_fragment, container, false);
        initViews(view);
        // context is assigned after initViews; this is fine because the cart listener reads it
        // only when clicked.
        context = getActivity();
        // false means the reply is merged into the list. Because the list is empty at this point,
        // the first request carries no minid.
        isRefreshing = false;
        loadData();
        filterEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Search_Activity.class));
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // GridView adds no header row, so position indexes discountList directly, unlike
                // the pull-to-refresh list.
                Discount_Entity discount = discountList.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The whole entry is passed under the key "medicineInfo"; putSerializable requires
                // Discount_Entity to be Serializable.
                bundle.putSerializable("medicineInfo", discount);
                intent.putExtras(bundle);
                intent.setClass(context, MedicineInfoActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        return view;
    }

    private void initViews(final View view) {
        gridView = (GridView) view.findViewById(R.id.grdv_medicine);
        filterEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        cartImage = (ImageView) view.findViewById(R.id.iv_shoppingcar);
        bigImage = (ImageView) view.findViewById(R.id.imgview_big);
        smallTopImage = (ImageView) view.findViewById(R.id.imgview_small_top);
        smallBottomImage = (ImageView) view.findViewById(R.id.imgview_small_bottom);
        cartImage.setOnClickListener(new CartClickListener());
    }

    private void loadData() {

        // The large image is 80x160 dp and the small ones are 80x80 dp, converted to pixels for
        // the device density. The default head drawable shows while loading and when loading
        // fails.
        bigImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80.0F), DensityUtil.dip2px(160.0F))
                .setLoadingDrawableId(R.drawable.eksp_head_default)
                .setFailureDrawableId(R.drawable.eksp_head_default).build();
        smallImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80.0F), DensityUtil.dip2px(80.0F))
                .setLoadingDrawableId(R.drawable.eksp_head_default)
                .setFailureDrawableId(R.drawable.eksp_head_default).build();
        Map<String, String> params = new HashMap<>();
        // when loading more, continue after the last loaded item's order number
        if (!isRefreshing && discountList.size() != 0) {
            // For example, if the last entry's order number is "57", the request carries minid=57.
            lastOrderNumber = Integer.valueOf(discountList.get(discountList.size() - 1).getOrdernumber());
            params.put("minid", "" + lastOrderNumber);
        }
        // The call returns at once, and the reply is posted to messageHandler.
        HttpClientUtil.getInstance().asyncRequest(1, "http://shop.example//app/CouponSelect.ashx", params, HttpClientUtil.HttpMethod.GET, messageHandler);
    }


    /**
     * This listener reacts only to the cart icon's id and ignores any other view it is attached
     * to.
     */
    private class CartClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_shoppingcar) {
                startActivity(new Intent(context, ShoppingCartActivity.class));
            }

        }
    }

}
