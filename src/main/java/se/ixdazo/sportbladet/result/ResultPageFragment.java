package se.ixdazo.sportbladet.result;

import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.Tournament;

/**
 * Base of the pages of the tournament and team screens. The screen hands a page its data when
 * loaded, often before the pager has created the page's view; the data is then kept and shown
 * once the view exists. A page's layout holds the tournament spinner, shown only when there is
 * more than one tournament to choose from.
 */
public abstract class ResultPageFragment extends SportBaseFragment {

	/** The last data handed to the page; null until then. */
	protected ResultDownloadData resultData;

	private View spinnerLayout;
	private Spinner spinner;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		spinnerLayout = view.findViewById(R.id.tournamentSpinnerLayout);
		spinner = (Spinner) spinnerLayout.findViewById(R.id.tournamentSpinner);
		if (resultData != null) {
			showData();
		} else {
			spinnerLayout.setVisibility(View.GONE);
		}
	}

	/** Keeps the data, and shows it now when the view exists. */
	protected void setResultData(ResultDownloadData data) {
		resultData = data;
		if (getView() != null) {
			showData();
		}
	}

	/**
	 * Hook for the screen that owns the tournament choice. Called each time data is shown and
	 * there is a choice to make.
	 */
	protected void setupSpinner(Spinner tournamentSpinner) {
	}

	/** Shows the data in the page's views; called only while the view exists. */
	protected abstract void bindData(ResultDownloadData data);

	private void showData() {
		List<Tournament> tournaments = resultData.getTournamentList();
		if (tournaments != null && tournaments.size() > 1) {
			spinnerLayout.setVisibility(View.VISIBLE);
			setupSpinner(spinner);
		} else {
			spinnerLayout.setVisibility(View.GONE);
		}
		bindData(resultData);
	}
}
