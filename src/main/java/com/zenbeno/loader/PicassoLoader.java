/*
 * Loads images into an ImageView with Picasso, always scaled with fit() and using the application
 * instance as context; -1 marks an unset placeholder or error drawable, and setDefId/setErrorId
 * store the defaults that loadWithDef passes on.
 */
package com.zenbeno.loader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.android.jalnoren.AlaApplication;
import com.zenbeno.util.P;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
* @ClassName: PicassoLoader
* @Description: 用 Picasso 实现图片加载
*/
class PicassoLoader implements IImageLoader{

	private int errorId = -1;
	private int defId = -1;

	@Override
	public void load(String uri, ImageView iv) {
		load(uri, iv, -1, -1);
	}

	@Override
	public void loadWithDef(String uri, ImageView iv) {
		this.load(uri, iv, defId, errorId);
	}

	@Override
	public void load(String uri, ImageView iv, int defId, int errorId){
		P.checkNotNull(iv);
		// With an empty uri only the placeholder is shown, and if that is also -1 the view is left
		// untouched.
		if(TextUtils.isEmpty(uri) && defId != -1){
			Picasso.with(AlaApplication.getInstance()).load(defId).fit().into(iv);
		}
		if(!TextUtils.isEmpty(uri)){
			RequestCreator creator = Picasso.with(AlaApplication.getInstance()).load(uri);
			if(defId != -1) creator.placeholder(defId);
			if(errorId != -1) creator.error(errorId);
			creator.fit().into(iv);
		}
	}

	@Override
	public void setErrorId(final int errorId) {
		this.errorId = errorId;
	}

	@Override
	public void setDefId(final int defId) {
		this.defId = defId;
	}


}
