/*
 * Runs a three-choice quiz over every question stored in the database, in random order, and keeps
 * counts of right and wrong answers. onCreate loads and shuffles the questions with setQuestions,
 * then poseQuestion shows one question and records the time it was asked, and each choice button
 * sends its label to checkQuestion. An answer given within 25 seconds is scored at once, while a
 * slower one is scored only after the user confirms it in a dialog. When every question has been
 * asked, or the user agrees to quit through close or back, showResult offers to finish or to play
 * again.
 */
package com.sytario.android.jewandamag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sytario.android.jewandamag.data.DatabaseHelper;
import com.sytario.android.jewandamag.data.Question;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class GameActivity extends Activity {
	private String answer;
	private Calendar cal;
	private Question question;
	private Context context;
	private Dao<Question, Integer> qDao;
	private List<Question> questionList;
	/**
	 * Index of the next question to show; poseQuestion increments it after displaying a question,
	 * so it also counts the questions asked.
	 */
	private int numQuest = 0;
	private String msg = "";
	private int goodAnswer = 0;
	private int badAnswer = 0;
	/**
	 * Clock time in milliseconds at which the current question was shown; askConfirm subtracts it
	 * from the time of the answer.
	 */
	private long time;
	
	private Button prop1;
	private Button prop2;
	private Button prop3;
	private TextView txt_question;
	private TextView txt_good;
	private TextView txt_bad;
	
    // le helper DB
    private DatabaseHelper databaseHelper = null;
    
    //nombre de questions
    private int end=0;
    
    @Override
	public void onStart() {
	  super.onStart();
	  // Get a tracker object.
	  EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  //Stop the analytics tracking
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        
        
        // Holds the activity so the anonymous dialog listeners can build dialogs and intents with
        // it.
        context=this;
        
        
        // Recuperation des widgets 
        txt_good = (TextView) findViewById(R.id.txt_nom);
       
        prop1 = (Button) findViewById(R.id.p1);
        prop2 = (Button) findViewById(R.id.p2);
        prop3 = (Button) findViewById(R.id.p3);
        txt_question = (TextView) findViewById(R.id.txt_question);
        // Wrong answers are written into the txt_somme view and right answers into txt_nom, as
        // updateScore shows.
        txt_bad = (TextView) findViewById(R.id.txt_somme);
        
        
        // Shows the initial counts of 0 and 0, which requires txt_good and txt_bad to be found
        // first.
        updateScore();
        setQuestions();
        // finish() does not return, so poseQuestion below still runs; with no questions end is 0,
        // which equals numQuest, so it shows the score dialog instead of indexing the empty list.
        if(questionList.size()==0){
        	Toast.makeText(context, "Pas de quizz defini", Toast.LENGTH_SHORT).show();
        	finish();
        }
        
        poseQuestion();
        
        // Ajout des evenements sur les boutons
        prop1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Each button passes its own label, so a correct answer must equal the question's
				// solution string exactly.
				checkQuestion(question, prop1.getText().toString());
			}
        });
        
        prop2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkQuestion(question, prop2.getText().toString());
				
			}
        });
        
        
        prop3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkQuestion(question, prop3.getText().toString());
			}
        });
        
    }
    
    protected DatabaseHelper getHelper() {
    	// Opens the helper on first use only, and onDestroy releases it once and clears the field.
    	if (databaseHelper == null) {
    		databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
    	return databaseHelper;
    }
    
    //fermer la DB
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
        	OpenHelperManager.releaseHelper();
        	databaseHelper = null;
        }
    }

    
	//fermer la fenetre
    public void close(View v) {
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// setCancelable(false) keeps the dialog open until a button is chosen; "Oui" opens the
    	// score dialog, whose buttons finish the activity, rather than finishing it directly.
    	builder.setMessage("Voulez-vous quitter le Quizz?")
    	       .setCancelable(false)
    	       .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                
    	        	   showResult();
    	           }
    	       })
    	       .setNegativeButton("Non", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();

    
    	
    }
    
    
	private void checkQuestion(final Question q, final String userAnswer) {
		
		
		// askConfirm returns true only when more than 25 whole seconds have passed since the
		// question was shown.
		if (!askConfirm()) {
			
			answer = q.solution;

			// The comparison uses equals, so case and spacing must match the stored solution.
			if (answer.equals(userAnswer)) {
				msg = "Bravo!";
				goodAnswer++;
			} else {
				msg = "Dommage, la reponse etait " + answer;
				badAnswer++;
			}

			AlertDialog a = new AlertDialog.Builder(context).create();

			// Set Custom Title
			a.setTitle("Je Wanda Quizz");

			// Set Message
			a.setMessage(msg);

			// Set Button
			a.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			// show does not block, so poseQuestion runs at once and the next question is already
			// in place behind the feedback; the OK button only closes the dialog.
			a.show();
			poseQuestion();
	
		}
		
		else{
			
			// A slow answer is not scored yet; "Non" only closes the dialog and leaves the same
			// question and its start time, so the next tap is still over 25 seconds and asks for
			// confirmation again.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("C'est votre dernier mot?  ")
        	       .setCancelable(false)
        	       .setPositiveButton("Oui, c'est mon dernier mot", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	        	   
        	        	   answer = q.solution;

            			if (answer.equals(userAnswer)) {
            				msg = "Bravo!";
            				goodAnswer++;
            			} else {
            				msg = "Dommage, la reponse etait " + answer;
            				badAnswer++;
            			}

            			AlertDialog a = new AlertDialog.Builder(context).create();

            			// Set Custom Title
            			a.setTitle("Je Wanda Quizz");

            			// Set Message
            			a.setMessage(msg);

            			// Set Button
            			a.setButton("OK", new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog, int which) {
            					updateScore();
            				}
            			});

            			a.show();
            			poseQuestion();
        	        	   
        	           }
        	       })
        	       .setNegativeButton("Non, je veux encore reflechire", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	                dialog.cancel();
        	           }
        	       });
        	AlertDialog alert = builder.create();
        	alert.show();
			
		}
		
		
		
		// Dialogs do not block, so this runs as soon as a dialog is shown. On the confirmation
		// path the answer is scored, and the next question asked, only when the user confirms; the
		// callback uses the captured q and userAnswer and refreshes the score itself.
		updateScore();

		
	}
	
	//Demander la confirmation de reponse si vous avez mis plus de 25s
    private boolean askConfirm() {

		cal = Calendar.getInstance();
		boolean b = false;

		// temps courant
		long respTime = cal.getTimeInMillis();

		// Temps de resolution
		long diff = respTime - time;

		// millisecondes en secondes
		float seconds = diff / 1000;

		// diff / 1000 divides two longs before the result widens to float, so seconds is a whole
		// number: 25999 ms gives 25.0, which is not over 25, while 26000 ms gives 26.0, which is.
		Log.i("Response time", "" + seconds);

		if (seconds > 25)
			b = true;

		return b;

	}
	
    //mise a jour du score 
	private void updateScore() {
		//mauvaises reponses
		txt_bad.setText("Mauvaises Réponses : " + badAnswer);
		//bonne reponses
		txt_good.setText("Bonnes Réponses      : " + goodAnswer);
		

	}
    
    //Positionner les questions puis on les melanges
    private void setQuestions() {
	    try {
	    	// Holds the indices already chosen, stored as strings, so each new pick can be checked
	    	// for duplicates.
	    	List<String> listInt=new ArrayList<String>();
	    	
	        qDao = getHelper().getQuestions();
	        // The list returned by queryForAll is cleared at once and reused only as the list that
	        // receives the shuffled questions.
	        questionList=qDao.queryForAll();
	        questionList.clear();
	
	        // query
	        QueryBuilder<Question, Integer> queryBuilder = qDao.queryBuilder();
	        
	        
	        List<Question> allQuestion = qDao.query(queryBuilder.prepare());
	        
	        // end is the total question count; poseQuestion compares numQuest with it to detect
	        // the end of the quiz.
	        end=allQuestion.size();
	        
	        
	        //positionner les questions
	        Random randomGenerator=new Random();
	        // Each of the end rounds draws random indices until an unused one appears, so
	        // questionList becomes a permutation of allQuestion holding every question once; with
	        // no questions the loop is skipped.
	        for(int idx = 1; idx <= end ; idx++){
	        	 int randomInt = randomGenerator.nextInt(allQuestion.size());
	        	 
           	  while(listInt.contains(""+randomInt)){
           		randomInt = randomGenerator.nextInt(allQuestion.size());
           	  }
           	  Log.i("Question",allQuestion.get(randomInt).libelle);
           	  listInt.add(""+randomInt);
           	  questionList.add(allQuestion.get(randomInt)); 
	        }
		        
	        
	        
	    } catch (SQLException e) {
	      e.printStackTrace();
	    }
    }
    
    
    private void poseQuestion() {
    	
    	// With end 3, the calls show indices 0, 1 and 2, and the fourth call, made after the third
    	// answer, shows the score.
    	if(numQuest==end){
    		showResult();
    	}else{
    	
		
		// The timestamp is taken when the question is shown, which starts its 25-second window.
		cal = Calendar.getInstance();
		time = cal.getTimeInMillis();
		
		question = questionList.get(numQuest);
		prop1.setText("" + question.prop1);
		prop2.setText("" + question.prop2);
		prop3.setText("" + question.prop3);
		Log.i("Reponse", question.solution);
		txt_question.setText(question.libelle);
		numQuest++;
    	}
	}
    
    //Afficher le resultat puis demander si on veux rejouer
    private void showResult() {

		AlertDialog a = new AlertDialog.Builder(this).create();

		a.setTitle("Je Wanda Quizz - Score");
		a.setMessage("Bonnes Réponses : " + goodAnswer
				+ " \nMauvaises Réponses : " + badAnswer);

		// "Terminer" closes the quiz; "Rejouer" finishes this instance and starts a new
		// GameActivity, whose onCreate reloads and reshuffles the questions with the counts and
		// numQuest back at zero.
		a.setButton("Terminer", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				finish();
			}
		});

		a.setButton2("Rejouer", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				finish();
				startActivity(new Intent(context, GameActivity.class));

			}
		});
		a.show();

	
	}
    
    @Override
	public void onBackPressed() {
		// Back is intercepted with the same quit confirmation as close, so the default back
		// behaviour never runs directly.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Voulez-vous quitter le Quizz?")
				.setCancelable(false)
				.setPositiveButton("Oui",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								showResult();
							}
						})
				.setNegativeButton("Non",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
    
}
