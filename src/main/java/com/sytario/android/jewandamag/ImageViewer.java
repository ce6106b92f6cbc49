/*
 * Shows one image with a title and an HTML body. onCreate reads "url", "title" and "id" from the
 * intent extras and loads the Decouverte row with that id for its content. It then renders that
 * content with tappable links. The helper obtained for the lookup is released in onDestroy.
 */
package com.sytario.android.jewandamag;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sytario.android.jewandamag.data.DatabaseHelper;

public class ImageViewer extends Activity {
	
	private DatabaseHelper databaseHelper = null;
	private Dao<com.sytario.android.jewandamag.data.Decouverte, Integer> decouverteDao;
	
	protected DatabaseHelper getHelper() {
	    if (databaseHelper == null) {
	        databaseHelper =
	            OpenHelperManager.getHelper(this, DatabaseHelper.class);
	    }
	    return databaseHelper;
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Releases only when getHelper was actually called, keeping the helper's use count
	    // balanced.
	    if (databaseHelper != null) {
	        OpenHelperManager.releaseHelper();
	        databaseHelper = null;
	    }
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewer);
		
		ImageView img = (ImageView) findViewById(R.id.imageView);
		 TextView lbl_content= (TextView)findViewById(R.id.lbl_content);
		TextView lbl_title = (TextView) findViewById(R.id.title);
		
		ImageLoader imageLoader = new ImageLoader(this);
		Bundle b = getIntent().getExtras();
		String source = b.getString("url");
        String content="";
        // Any failure here, including no row for the id, leaves content empty and skips making
        // lbl_content visible, while the title and image are still shown.
        try {
        	int id = b.getInt("id");
        	decouverteDao=getHelper().getDecouverte();
        	com.sytario.android.jewandamag.data.Decouverte d = decouverteDao.queryForId(id);
        	content = d.content;
        	lbl_content.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	        String title = b.getString("title");
	        
			lbl_title.setText(title);
			lbl_content.setText(Html.fromHtml(content));
			lbl_content.setLinksClickable(true);
			// LinkMovementMethod lets taps on the links in the HTML reach their spans.
			lbl_content.setMovementMethod(LinkMovementMethod.getInstance());
			imageLoader.DisplayImage(source, img);		
	}

}
