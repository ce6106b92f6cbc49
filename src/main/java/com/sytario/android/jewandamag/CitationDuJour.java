/*
 * Shows the newest stored citation with an optional image and refreshes the local tables from a
 * JSON feed. onCreate builds the sliding menu, binds the views and calls showCitation, which reads
 * the database through getCitation. update launches UpdateQuizz, which downloads the feed on a
 * worker thread, writes themes, citations, decouvertes and questions through the ORMLite DAOs,
 * then re-runs showCitation on the UI thread. The database helper is acquired lazily by getHelper
 * and released in onDestroy; the network field is written by the background task and read in
 * onPostExecute to decide on the failure toast.
 */
package com.sytario.android.jewandamag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sytario.android.jewandamag.data.Citation;
import com.sytario.android.jewandamag.data.DatabaseHelper;
import com.sytario.android.jewandamag.data.Question;
import com.sytario.android.jewandamag.data.Theme;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitationDuJour extends Activity {
    private ImageLoader imageLoader;
    private ImageView img;
    private DatabaseHelper databaseHelper = null;
    private TextView tv_libelle;
    private SlidingMenu menu;
    private MenuManager menuManager;
    boolean network = false;
    private Context context;
    
    /**
     * Both the UI thread and the background task go through here; each acquisition is balanced by
     * the single release in onDestroy.
     */
    protected DatabaseHelper getHelper() {
	if (databaseHelper == null) {
	    databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
	}
	return databaseHelper;
    }
    
    @Override
    public void onDestroy() {
	super.onDestroy();
	// Releases only if a helper was taken, and clears the field so a later getHelper call acquires
	// a new one.
	if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
    
    @Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citation);
                context = this;
                menuManager = new MenuManager(this,this);	
                menu = menuManager.buildMenu();
             
                ImageButton bt_menu = (ImageButton)findViewById(R.id.menu);
                bt_menu.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			menu.toggle();
		    }
		});
		
		tv_libelle = (TextView)findViewById(R.id.libelle);                
                img = (ImageView)findViewById(R.id.citation_img);
                // Runs the database query synchronously on the UI thread before the first frame.
                showCitation();
	}
        private void showCitation(){
           
                Citation c = getCitation();
                // Null covers both an empty citation table and a failed query.
                if (c == null)
                    tv_libelle.setText("Aucune donnée");
                else {
                    tv_libelle.setText(c.content);
                    // An empty url leaves the image view with its layout visibility; a non-empty
                    // one creates a new ImageLoader on each call.
                    if (!c.url.equals("")){
                        imageLoader=new ImageLoader(this);
                        imageLoader.DisplayImage(c.url, img);
                        img.setVisibility(View.VISIBLE);
                    }
                }
        }
        /**
         * Takes a View so it can serve as a click handler; the 0 passed in comes back unchanged as
         * the task result.
         */
        public void update(View v){
             new UpdateQuizz().execute(0);
        }
        private Citation getCitation(){
             Dao<Citation, Integer> citationDao = null;
             List<Citation> lCitation = new ArrayList<Citation>(); 
             try {
                  citationDao = getHelper().getCitation();
                  QueryBuilder<Citation, Integer> queryBuilder = citationDao.queryBuilder();
                  // ORMLite's false means descending, so index 0 of the result is the latest row
                  // by date_pub's stored ordering.
                  queryBuilder.orderBy("date_pub", false);
                  lCitation = citationDao.query(queryBuilder.prepare());
             }
             catch(SQLException e){
                 e.printStackTrace();
             }
             // On SQLException the list stays the empty one created above, so null is returned.
             if (lCitation.size() == 0)
                 return null;
             else
                return lCitation.get(0);
        }
    /**
     * Downloads the feed in doInBackground, upserts each section into its table, and refreshes the
     * screen in onPostExecute; the progress dialog spans the whole run.
     */
    private class UpdateQuizz extends AsyncTask<Integer, Void, Integer> {
        private ProgressDialog dialog;

        private static final String URL = "http://www.news-site.example/apps/operations.php?action=json";

        private Dao<Citation, Integer> citationDao;
        private Dao<com.sytario.android.jewandamag.data.Decouverte, Integer> decouverteDao;
	private Dao<Question, Integer> questionDao;
	private Dao<Theme, Integer> themeDao;
        @Override
        protected Integer doInBackground(Integer... id) {
             RestClient client = new RestClient(URL);
                    client.AddHeader("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
                        try {                
                            decouverteDao = getHelper().getDecouverte();
                            questionDao = getHelper().getQuestions();
                            themeDao = getHelper().getTheme();
                            citationDao = getHelper().getCitation();
                            
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
                    // Starting from "" makes a failed Execute fall into the no-network branch
                    // below.
                    String response = "";
                 
                    try {
                            client.Execute(RequestMethod.GET);
                            response = client.getResponse();
                            network = true;
                    } catch (Exception e) {
                            e.printStackTrace();
                            network = false;
                    }
                    // A reply that is null or empty counts as no network even when Execute
                    // returned normally.
                    if (response == null || response.equals("")){
                            network = false;
                    }
	    else {
		try {
		    JSONObject json = new JSONObject(response);

		    // A missing section is passed over. A malformed reply ends parsing and is reported like
		    // a failed download; rows already stored stay.
		    if (json.optJSONArray("themes") != null) {
			JSONArray jArraytheme = json.getJSONArray("themes");
			for (int i = 0; i < jArraytheme.length(); i++) {
			    JSONObject e = jArraytheme.getJSONObject(i);
			    int ide = e.getInt("id");
			    String libelle = e.getString("libelle");
			    Theme t = null;
			    // Insert-or-update by key: if theme 3 already exists, create throws, update
			    // overwrites its libelle, and both outcomes only print stack traces.
			    try {
				t = new Theme(ide, libelle);
				themeDao.create(t);
			    }
			    catch (SQLException adde) {
				try {
				    themeDao.update(t);
				} catch (SQLException updte) {
				   updte.printStackTrace();
				}
				adde.printStackTrace();
			    }
			}
		    }
		    if (json.optJSONArray("citations") != null) {
			JSONArray jArraycitation  = json.getJSONArray("citations");
			for (int i = 0; i < jArraycitation.length(); i++) {
			    JSONObject e = jArraycitation.getJSONObject(i);
			    String content = new String(e.getString("content").getBytes(), "UTF-8");
			    String url = e.getString("url");
			    String date = e.getString("date_pub");
			    Citation t = null;
			    try {
				// Same create-then-update pattern as themes, keyed by whatever id the Citation
				// constructor sets.
				t = new Citation(content, url, date);
				citationDao.create(t);
			    }
			    catch (SQLException adde) {
				try {
				    citationDao.update(t);
				} catch (SQLException updte) {
				   updte.printStackTrace();
				}
				adde.printStackTrace();
			    }
			}
		    }
                    // Decouvertes are written before questions so that a question can link to a
                    // decouverte sent in the same reply.
                    if (json.optJSONArray("decouvertes") != null) {
                        JSONArray jArraydecouverte = json.getJSONArray("decouvertes");
                        for (int i = 0; i < jArraydecouverte.length(); i++) {
                            JSONObject e = jArraydecouverte.getJSONObject(i);
                            int ide = e.getInt("id");
                            String titre = new String(e.getString("title").getBytes(), "UTF-8");
                            String content = new String(e.getString("content").getBytes(), "UTF-8");
                            String url = e.getString("url");
                            String type = e.getString("type_media");
                            String date = e.getString("date_pub");
                            String visuel = e.getString("visuel");
                            com.sytario.android.jewandamag.data.Decouverte d = null;
			    try {
				d = new com.sytario.android.jewandamag.data.Decouverte(ide, titre, content, url, type, date, visuel);
				decouverteDao.create(d);
			    }
			    catch (SQLException adde) {
				try {
				    decouverteDao.update(d);
				} catch (SQLException updte) {
				   updte.printStackTrace();
				}
				adde.printStackTrace();
			    }
                        }
		    }
		    if (json.optJSONArray("questions") != null) {
			JSONArray jArrayquestion = json.getJSONArray("questions");
			for (int i = 0; i < jArrayquestion.length(); i++) {
			    JSONObject e = jArrayquestion.getJSONObject(i);
			    int ide = e.getInt("id");
			    String libelle = new String(e.getString("libelle").getBytes(), "UTF-8");
			    String prop1 = new String(e.getString("proposition1").getBytes(), "UTF-8");
			    String prop2 = new String(e.getString("proposition2").getBytes(), "UTF-8");
			    String prop3 = new String(e.getString("proposition3").getBytes(), "UTF-8");
			    String solution = new String(e.getString("solution").getBytes(), "UTF-8");
			    int decouverte_id = e.getInt("jwd_decouverte_id");
			    // Every question is stored with theme id 0; the reply's own fields carry no theme
			    // here.
			    int theme_id = 0;
			    Question q = null;
			    try {
				// ORMLite's queryForId returns null for an unknown id, so such a question is saved
				// with no decouverte.
				com.sytario.android.jewandamag.data.Decouverte d = decouverteDao.queryForId(decouverte_id); 
				q = new Question(ide, libelle, prop1, prop2, prop3, solution, d, theme_id);
				questionDao.create(q);
			    }
			    catch (SQLException adde) {
				try {
				    questionDao.update(q);
				} catch (SQLException updte) {
				   updte.printStackTrace();
				}
				adde.printStackTrace();
			    }
			}
		    }
                }
                catch(JSONException er){
                    er.printStackTrace();
                    network = false;
                } catch (UnsupportedEncodingException er){
                    er.printStackTrace();
                    
                }
	    }
              
            return id[0];
        }
        @Override
        protected void onPreExecute() {
	    // Indeterminate and cancelable: Back dismisses the dialog while the download keeps
	    // running.
	    dialog = ProgressDialog.show(context, "",  "Patientez svp ...", true);
	    dialog.setCancelable(true);
	    dialog.show();
	}
        @Override
        protected void onPostExecute(Integer result) {
                // A screen that was left meanwhile shows nothing and takes no new helper.
                if (isFinishing())
                    return;
                // Re-reads the database so a newly stored citation appears, then closes the dialog
                // and reports a failed refresh.
                showCitation();
		dialog.cancel();
                if (!network){
                   Toast.makeText(context, "Impossible d'actualiser, pas de reseau", Toast.LENGTH_SHORT).show();
                }
	}
        
    }
}
