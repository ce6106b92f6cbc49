/*
 * Opens the SQLite file jewanda.db through ORMLite, builds one table per entity class and hands
 * out one cached DAO per entity. onCreate builds nine tables. onUpgrade drops those same nine and
 * calls onCreate, so any version change wipes every stored row. Each getter builds its DAO on its
 * first call and returns that same DAO afterwards. close releases the connection and clears every
 * cached DAO, so getters called later build new ones.
 */
package com.sytario.android.jewandamag.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// nom de la base de données
	public static final String DATABASE_NAME = "jewanda.db";
	/**
	 * Raising this number makes Android call onUpgrade on devices holding an older file, and that
	 * empties every table.
	 */
	public static final int DATABASE_VERSION = 8;

	/**
	 * DAO caches, each null until its getter first runs and set back to null by close.
	 */
	private Dao<Article, Integer> articleDao = null;
	private Dao<Categorie, Integer> categorieDao = null;
	private Dao<Article_Cat, Integer> artCatDao = null;
	private Dao<FacebookFeed, Integer> facebookDao = null;
	private Dao<Question, Integer> questionDao = null;
	private Dao<Decouverte, Integer> decouverteDao = null;
	private Dao<Citation, Integer> citationDao = null;
	private Dao<Annonce, Integer> annonceDao = null;
	private Dao<Theme,Integer> themeDao = null;

	public DatabaseHelper(Context context) {
		// The null argument selects SQLite's default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Runs when the database file does not yet exist. A failing table stops the remaining
		// ones, and the error is rethrown as a RuntimeException because this callback cannot throw
		// SQLException.
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate categorie");
			TableUtils.createTable(connectionSource, Categorie.class);
			Log.i(DatabaseHelper.class.getName(), "onCreate article");
			TableUtils.createTable(connectionSource, Article.class);
			Log.i(DatabaseHelper.class.getName(), "onCreate article cat");
			TableUtils.createTable(connectionSource, Article_Cat.class);
			Log.i(DatabaseHelper.class.getName(), "onCreate facebook");
			TableUtils.createTable(connectionSource, FacebookFeed.class);
			Log.i(DatabaseHelper.class.getName(), "onCreate Decouverte");
			TableUtils.createTable(connectionSource, Decouverte.class);
			Log.i(DatabaseHelper.class.getName(), "onCreate Question");
			TableUtils.createTable(connectionSource, Question.class);
			Log.i(DatabaseHelper.class.getName(), "onCreate Theme");
			TableUtils.createTable(connectionSource, Theme.class);
			Log.i(DatabaseHelper.class.getName(), "onCreate Annonce");
			TableUtils.createTable(connectionSource, Annonce.class);
			Log.i(DatabaseHelper.class.getName(), "onCreate Citation");
			TableUtils.createTable(connectionSource, Citation.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade categorie");
			// The true flag ignores errors, so a table absent from the old schema does not abort
			// the upgrade.
			TableUtils.dropTable(connectionSource, Categorie.class, true);
			Log.i(DatabaseHelper.class.getName(), "onUpgrade article");
			TableUtils.dropTable(connectionSource, Article.class, true);
			Log.i(DatabaseHelper.class.getName(), "onUpgrade article cat");
			TableUtils.dropTable(connectionSource, Article_Cat.class, true);
			Log.i(DatabaseHelper.class.getName(), "onUpgrade facebook");
			TableUtils.dropTable(connectionSource, FacebookFeed.class, true);
			Log.i(DatabaseHelper.class.getName(), "onUpgrade Decouverte");
			TableUtils.dropTable(connectionSource, Decouverte.class, true);
			Log.i(DatabaseHelper.class.getName(), "onUpgrade Question");
			TableUtils.dropTable(connectionSource, Question.class, true);
			Log.i(DatabaseHelper.class.getName(), "onUpgrade Theme");
			TableUtils.dropTable(connectionSource, Theme.class, true);
			Log.i(DatabaseHelper.class.getName(), "onUpgrade Annonce");
			TableUtils.dropTable(connectionSource, Annonce.class, true);
			Log.i(DatabaseHelper.class.getName(), "onUpgrade Citation");
			TableUtils.dropTable(connectionSource, Citation.class, true);
			// Recreates every table empty after all drops; old rows are not copied back.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * First call asks ORMLite for the DAO; later calls return the same instance until close clears
	 * it.
	 */
	public Dao<Article, Integer> getArticles() throws SQLException {
		if (articleDao == null) {
			articleDao = getDao(Article.class);
		}
		return articleDao;
	}

	public Dao<Categorie, Integer> getCategories() throws SQLException {
		if (categorieDao == null) {
			categorieDao = getDao(Categorie.class);
		}
		return categorieDao;
	}
	
	public Dao<Article_Cat, Integer> getArtCat() throws SQLException {
		if (artCatDao == null) {
			artCatDao = getDao(Article_Cat.class);
		}
		return artCatDao;
	}
	
	public Dao<FacebookFeed, Integer> getFacebook() throws SQLException {
		if (facebookDao == null) {
			facebookDao = getDao(FacebookFeed.class);
		}
		return facebookDao;
	}

	public Dao<Question, Integer> getQuestions() throws SQLException {
		if (questionDao == null) {
			questionDao = getDao(Question.class);
		}
		return questionDao;
	}
	
	public Dao<Decouverte, Integer> getDecouverte() throws SQLException {
		if (decouverteDao == null) {
			decouverteDao = getDao(Decouverte.class);
		}
		return decouverteDao;
	}

	public Dao<Theme, Integer> getTheme() throws SQLException {
		if (themeDao == null) {
			themeDao = getDao(Theme.class);
		}
		return themeDao;
	}

	public Dao<Annonce, Integer> getAnnonce() throws SQLException {
		if (annonceDao == null) {
			annonceDao = getDao(Annonce.class);
		}
		return annonceDao;
	}
	
	public Dao<Citation, Integer> getCitation() throws SQLException {
		if (citationDao == null) {
			citationDao = getDao(Citation.class);
		}
		return citationDao;
	}
	
	@Override
	public void close() {
		// Clearing the caches after the parent close makes any later getter ask ORMLite again
		// instead of returning a DAO built before close.
		super.close();
		articleDao = null;
		categorieDao = null;
		artCatDao = null;
		facebookDao = null;
		questionDao = null;
		decouverteDao = null;
		citationDao = null;
		themeDao = null;
		annonceDao = null;
	}
}
