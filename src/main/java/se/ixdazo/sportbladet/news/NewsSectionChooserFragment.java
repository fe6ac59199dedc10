package se.ixdazo.sportbladet.news;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.util.FotbollSelectedSectionsStore;
import se.ixdazo.sportbladet.util.PropertiesHelper;

/**
 * The news sections of the settings' section list, each with a check. Saving stores the checked
 * sections, which the application reads back as the selected sections, tells the activity (as an
 * OnNewsSectionChooserListener) and closes the screen.
 */
public class NewsSectionChooserFragment extends SportBaseFragment {

	public interface OnNewsSectionChooserListener {
		/** The selection has been stored. */
		void onNewsSectionSaved();

		/** The news spinner should go back to its first section if the sections changed. */
		void resetSpinnerNavigation();
	}

	private List<Integer> selectedSectionIds = new ArrayList<Integer>();
	private List<ArticleInfo> sections = new ArrayList<ArticleInfo>();
	private ListView listView;

	/** The ids checked when the screen opens. */
	public void setSelectedSectionsId(List<Integer> ids) {
		selectedSectionIds = new ArrayList<Integer>(ids);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sections = new ArrayList<ArticleInfo>();
		ArticleSectionList sectionList = PropertiesHelper.getNewsSectionList();
		if (sectionList != null) {
			for (ArticleSection section : sectionList.getAllArticleSections()) {
				sections.addAll(section.getArticleSections());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_section_chooser, container, false);
		listView = (ListView) view.findViewById(R.id.newsSectionList);
		List<String> titles = new ArrayList<String>();
		for (ArticleInfo section : sections) {
			titles.add(section.getTitle());
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
				android.R.layout.simple_list_item_multiple_choice, titles));
		for (int i = 0; i < sections.size(); i++) {
			listView.setItemChecked(i, selectedSectionIds.contains(sections.get(i).getId()));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				Integer sectionId = sections.get(position).getId();
				selectedSectionIds.remove(sectionId);
				if (listView.isItemChecked(position)) {
					selectedSectionIds.add(sectionId);
				}
			}
		});
		view.findViewById(R.id.newsSectionSaveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		view.findViewById(R.id.newsSectionEmptyView).setVisibility(sections.isEmpty() ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	/**
	 * Stored in the order of the section list. The screen is closed before the activity is told,
	 * so the spinner reset that the activity queues runs once the news screen is back on top.
	 */
	private void save() {
		List<Integer> ids = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		List<String> urls = new ArrayList<String>();
		for (ArticleInfo section : sections) {
			if (selectedSectionIds.contains(section.getId())) {
				ids.add(section.getId());
				names.add(section.getTitle());
				urls.add(section.getSectionUrl());
			}
		}
		Activity activity = getActivity();
		new FotbollSelectedSectionsStore(activity).writeSelectedSectionInfo(ids, names, urls);
		popBackStack();
		if (activity instanceof OnNewsSectionChooserListener) {
			OnNewsSectionChooserListener listener = (OnNewsSectionChooserListener) activity;
			listener.onNewsSectionSaved();
			listener.resetSpinnerNavigation();
		}
	}
}
