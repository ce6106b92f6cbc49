/*
 * Drives the citation, quiz and announcement screens through Robolectric against each test's own
 * database and the stub server. The quiz tests reach into GameActivity's private question and time
 * fields by reflection to find the right answer and to fake elapsed time, then read the results
 * back from the score labels and the latest alert dialog.
 */
package com.sytario.android.jewandamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytario.android.jewandamag.data.Annonce;
import com.sytario.android.jewandamag.data.Citation;
import com.sytario.android.jewandamag.data.Question;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContentTest extends AppTest {

	@Test
	public void citationShowsTheNewestOrSaysThereIsNone() throws Exception {
		// With an empty table the screen shows a placeholder instead of failing.
		assertEquals("Aucune donnée", text(Robolectric.buildActivity(CitationDuJour.class).setup().get(), R.id.libelle));
		db().getCitation().create(new Citation("Ancienne", "", "2014-03-01 08:00:00"));
		// Created second but with the later date, so it is the one shown, and its non-empty image
		// url makes the image visible.
		db().getCitation().create(new Citation("Nouvelle", "http://www.news-site.example/wp-content/uploads/2014/03/citation.png", "2014-03-02 08:00:00"));
		CitationDuJour screen = Robolectric.buildActivity(CitationDuJour.class).setup().get();
		assertEquals("Nouvelle", text(screen, R.id.libelle));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.citation_img).getVisibility());
	}

	@Test
	public void citationUpdateStoresTheSiteContentAndShowsTheNewest() throws Exception {
		CitationDuJour screen = Robolectric.buildActivity(CitationDuJour.class).setup().get();
		// update fetches from the stub server in the background, so the test waits on the shown
		// text rather than asserting at once.
		screen.update(null);
		waitFor(() -> text(screen, R.id.libelle).startsWith("La patience"));
		// The stub content holds two citations, two themes and two discoveries, and question 2 is
		// linked to a discovery by that title.
		assertEquals(2, db().getCitation().countOf());
		assertEquals(2, db().getTheme().countOf());
		assertEquals(2, db().getDecouverte().countOf());
		assertEquals("Video : danse Intore", db().getQuestions().queryForId(2).decouverte.title);

		// The same update with the server down must end in the no-network toast.
		assertNoNetworkToast(() -> screen.update(null));
	}

	/**
	 * Finds the right or a wrong button by comparing each button's text with the current
	 * question's solution, which is read from the private field.
	 */
	private static Button answer(GameActivity game, boolean right) throws Exception {
		Field field = GameActivity.class.getDeclaredField("question");
		field.setAccessible(true);
		String solution = ((Question) field.get(game)).solution;
		for (int id : new int[] { R.id.p1, R.id.p2, R.id.p3 }) {
			Button button = (Button) game.findViewById(id);
			if (button.getText().toString().equals(solution) == right)
				return button;
		}
		// Reached only if no button matches the wanted case.
		return null;
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void quizzScoresEachAnswerAndEndsOnTheScore() throws Exception {
		// Each question's solution is its B option, so each has one right button and two wrong
		// ones.
		for (int i = 1; i <= 3; i++)
			db().getQuestions().create(new Question(i, "Question " + i, "A" + i, "B" + i, "C" + i, "B" + i, null, 0));
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

		answer(game, true).performClick();
		assertEquals("Bravo!", dialogMessage());
		// The label keeps its own spacing, which the assertion copies exactly.
		assertEquals("Bonnes Réponses      : 1", text(game, R.id.txt_nom));

		Button wrong = answer(game, false);
		// The solution is read before clicking, since the click moves on to the next question.
		String solution = answer(game, true).getText().toString();
		wrong.performClick();
		assertEquals("Dommage, la reponse etait " + solution, dialogMessage());
		assertEquals("Mauvaises Réponses : 1", text(game, R.id.txt_somme));

		// The third answer ends the quiz of three, so the latest dialog is the score: two right,
		// one wrong.
		answer(game, true).performClick();
		AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bonnes Réponses : 2 \nMauvaises Réponses : 1", dialogMessage());

		// Confirming the score closes the quiz.
		score.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void quizzAfterTwentyFiveSecondsAsksForTheLastWord() throws Exception {
		for (int i = 1; i <= 2; i++)
			db().getQuestions().create(new Question(i, "Question " + i, "A", "B", "C", "A", null, 0));
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Field time = GameActivity.class.getDeclaredField("time");
		time.setAccessible(true);
		// Setting the start time 26 seconds back puts the answer past the 25-second limit named in
		// the test.
		time.setLong(game, System.currentTimeMillis() - 26000);
		String asked = text(game, R.id.txt_question);

		// Thinking again keeps the same question, unscored.
		answer(game, true).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("C'est votre dernier mot?  ", dialogMessage());
		// The negative button is the thinking again case.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, text(game, R.id.txt_question));
		assertEquals("Bonnes Réponses      : 0", text(game, R.id.txt_nom));

		answer(game, true).performClick();
		// After the positive button the answer is scored, shown as Bravo, and the next question
		// appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bravo!", dialogMessage());
		assertNotEquals(asked, text(game, R.id.txt_question));
	}

	@Test
	public void quizzWithoutQuestionsSaysSo() {
		// With no stored questions the screen toasts and finishes at once.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals("Pas de quizz defini", ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
	}

	@Test
	public void annonceShowsTheNewestOrSaysThereIsNone() throws Exception {
		// The newest announcement by date fills both the title and the content views.
		assertEquals("Aucune donnée", text(Robolectric.buildActivity(ShowAnnonce.class).setup().get(), R.id.libelle));
		db().getAnnonce().create(new Annonce("Ancienne", "Texte ancien", "2014-03-01 09:00:00"));
		db().getAnnonce().create(new Annonce("Concours photo", "Envoyez vos photos.", "2014-03-15 09:00:00"));
		ShowAnnonce screen = Robolectric.buildActivity(ShowAnnonce.class).setup().get();
		assertEquals("Concours photo", text(screen, R.id.libelle));
		assertEquals("Envoyez vos photos.", text(screen, R.id.content));
	}
}
