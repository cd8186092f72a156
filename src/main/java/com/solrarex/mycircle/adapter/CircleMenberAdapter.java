/*
 * Builds member rows showing avatar, name (with an English name in parentheses), company and a
 * star for specially followed members. The avatar is loaded through AsyncBitmapLoader, either set
 * immediately when returned or later by the callback. The "more" button posts a Message with what
 * 3 and the row position to the MenberListActivity handler. When no activity is supplied, that
 * button is made invisible and the arrow image is shown in its place.
 */
package com.solrarex.mycircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarex.mycircle.activity.MenberListActivity;
import com.solrarex.mycircle.activity.R;
import com.solrarex.mycircle.entity.UserBean;
import com.solrarex.mycircle.util.AsyncBitmapLoader;

import java.util.List;

public class CircleMenberAdapter extends BaseAdapter {

    public List<UserBean> list;
    Context context;
    /**
     * This may be null. getView then switches the row to the arrow-only style.
     */
    public MenberListActivity activity;
    AsyncBitmapLoader asyncLoader;

    public CircleMenberAdapter(List<UserBean> list, Context context,
            MenberListActivity a) {
        this.list = list;
        this.context = context;
        this.activity = a;
        asyncLoader = new AsyncBitmapLoader();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(context).inflate(
                R.layout.circle_menber_item, null);
        ImageView iv_avatar = (ImageView) item
                .findViewById(R.id.iv_avatar_menber);
        ImageView iv_star = (ImageView) item.findViewById(R.id.iv_menber_star);
        ImageView iv_arrow = (ImageView) item
                .findViewById(R.id.iv_menber_arrows);
        Button btn_more = (Button) item.findViewById(R.id.btn_menber_arrows);
        TextView tv_name_ch = (TextView) item.findViewById(R.id.tv_menber_name_ch);
        TextView tv_company = (TextView) item.findViewById(R.id.tv_menber_company);

        // 启动异步加载图片
        String imageURL = list.get(position).getF_avatar_url();
        // Null or empty URLs skip loading, so the avatar keeps its layout image.
        if (imageURL != null && !imageURL.equals("")) {

            Bitmap bmp = asyncLoader.loadBitmap(null, null, iv_avatar,
                    imageURL, new AsyncBitmapLoader.ImageCallBack() {
                        @Override
                        public void imageLoad(final Activity activity,
                                final TextView textView,
                                final ImageView imageView, final Bitmap bmp) {
                            imageView.setImageBitmap(bmp);
                        }
                    });
            if (bmp != null) {
                iv_avatar.setImageBitmap(bmp);
            }
        }

        String name = list.get(position).getF_user_name() + "";
        String name_en = list.get(position).getF_user_name_en() + "";
        // A non-empty English name is appended in full-width parentheses; for example "A" and "B"
        // give "A（B）".
        if (!name_en.equals("")) {
            name = name + "（" + name_en + "）";
        }
        tv_name_ch.setText(name);
        //公司名称
        String company = list.get(position).getF_company_name();
        // A null company leaves the TextView with its layout text.
        if(company != null){
        	tv_company.setText(company);
        }

        // A special_follow value of exactly 1 shows the star; any other value hides it.
        if (list.get(position).getF_special_follow() == 1) 
            iv_star.setVisibility(View.VISIBLE);
        else 
            iv_star.setVisibility(View.GONE);
        if(activity == null){
        	iv_arrow.setVisibility(View.VISIBLE);
        	// INVISIBLE keeps the button's space in the row, unlike GONE.
        	btn_more.setVisibility(View.INVISIBLE);
        }

        // The listener is set on every row, but an invisible button receives no clicks, so it only
        // fires when an activity was given.
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // location is the row position captured by this getView call. The activity uses it
                // to find the member in its list.
                data.putInt("location", position);
                Message msg = new Message();
                msg.setData(data);
                msg.what = 3;
                activity.handler.sendMessage(msg);
            }

        });

        return item;
    }

}
