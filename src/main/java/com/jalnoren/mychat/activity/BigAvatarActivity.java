package com.jalnoren.mychat.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.jalnoren.R;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.squareup.picasso.Picasso;

/**
 * 查看大头像: the user's own avatar in its big picture, the thumbnail while there is none; a tap
 * closes it. The one caller opens it with "from" 0, its own avatar.
 */
public class BigAvatarActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_big_avatar;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        OwnerDao ownerDao = OwnerDao.getInstance();
        // An empty or null big URL falls back to the thumbnail.
        String url = TextUtils.isEmpty(ownerDao.getAvadarBig()) ? ownerDao.getAvadarThumb()
                : ownerDao.getAvadarBig();
        if (!TextUtils.isEmpty(url)) {
            // The default avatar shows while the picture loads.
            Picasso.with(this).load(url).placeholder(R.drawable.default_avatar_man).into(ivAvatar);
        } else {
            // With no URL at all, only the default avatar is shown.
            ivAvatar.setImageResource(R.drawable.default_avatar_man);
        }
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
