/*
 * Checks that data handed to a ResultTableFragment before it has any view is kept and drawn once
 * the fragment is shown. Tournaments and a table are parsed from two feed files on disk, the
 * fragment gets its tournament, header name and team id as arguments, and the rows are then built
 * straight from the list's adapter.
 */
package se.ixdazo.sportbladet.result;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentTable;
import se.ixdazo.sportbladet.fotboll.ResultsTestActivity;
import se.ixdazo.sportbladet.fotboll.data.ResultData;
import se.ixdazo.sportbladet.util.PropertiesHelper;

@RunWith(RobolectricTestRunner.class)
public class ResultTableFragmentTest {

	@Test
	public void dataGivenBeforeTheViewExistsIsShownWithTheTeamMarked() throws Exception {
		// Parsed with the sport properties; only the first tournament is passed on, and the list's
		// length is what decides the spinner's visibility.
		List<Tournament> tournaments = Tournament.createTournamentListFromJson(json("tournaments.json"),
				PropertiesHelper.getSportProperties());
		List<TournamentTable> tables = TournamentTable.createTableListFromJson(json("tournament/1/table.json"));
		ResultTableFragment table = new ResultTableFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("tournament", tournaments.get(0));
		arguments.putString("tournamentName", "Allsvenskan");
		// The team whose row should be marked: the assertions expect position 2, Malmö FF, in bold
		// and position 1 in the default face.
		arguments.putInt("teamId", 12);
		table.setArguments(arguments);
		// Given before the fragment is attached, so the fragment has to keep the data until its
		// view exists; showing it afterwards proves that.
		table.reloadData(new ResultData(tournaments, tables, null, null));

		// setup() runs the activity through create, start and resume, so show() can attach the
		// fragment and build its view at once.
		ActivityController<ResultsTestActivity> controller = Robolectric.buildActivity(ResultsTestActivity.class).setup();
		controller.get().show(table);
		View root = table.getView();
		// Several tournaments to choose from: the spinner shows.
		assertEquals(View.VISIBLE, root.findViewById(R.id.tournamentSpinnerLayout).getVisibility());
		assertEquals("Allsvenskan", ((TextView) root.findViewById(R.id.resultHeaderTitle)).getText().toString());
		ListView list = (ListView) root.findViewById(R.id.resultTableList);
		assertEquals(Typeface.DEFAULT, teamName(list, 1).getTypeface());
		assertEquals("Malmö FF", teamName(list, 2).getText().toString());
		assertEquals(Typeface.DEFAULT_BOLD, teamName(list, 2).getTypeface());
		// Walks the activity back down its lifecycle so the fragment's teardown runs within the
		// test.
		controller.pause().stop().destroy();
	}

	/**
	 * Asks the adapter for a new row, with no view to recycle, and returns that row's team name
	 * view, so each call sees exactly what the adapter binds for that position.
	 */
	private static TextView teamName(ListView list, int position) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tableTeamName);
	}

	/**
	 * Reads a feed file as UTF-8 from a path relative to the working directory, which must
	 * therefore be the module root.
	 */
	private static JSONObject json(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File("src/test/resources/feeds/" + name).toPath()),
				StandardCharsets.UTF_8));
	}
}
