/*
 * Lists saved projects in a RecyclerView through a ProjectAdapter sorted newest first, and keeps
 * its own copy of the entries for searching and deleting. Rotations 0 and 180 use a single column
 * and rotations 90 and 270 a two-column staggered grid, chosen at setup and again on configuration
 * changes. A clicked item is returned to the hosting activity, the item action deletes the
 * project's files, and filterPages narrows the adapter to names containing a query.
 */
package com.raldanex.ovoweb.savedProject.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.binding.RecyclerListBinding;
import com.raldanex.ovoweb.savedProject.ProjectActivity;
import com.raldanex.ovoweb.savedProject.ProjectItemListener;
import com.raldanex.ovoweb.savedProject.adapter.ProjectAdapter;
import com.raldanex.ovoweb.savedProject.adapter.SlideInAnimator;
import com.raldanex.ovoweb.savedProject.model.PageEntry;
import com.raldanex.ovoweb.savedProject.model.PageList;

import java.io.File;
import java.util.Comparator;

public class ProjectView extends RelativeLayout implements ProjectItemListener {

	/**
	 * A larger time sorts earlier, the reverse of PageEntry's own compareTo.
	 */
	private static final Comparator<PageEntry> BY_DATE_DESC = new Comparator<PageEntry>() {

		public int compareDescending(PageEntry o1, PageEntry o2) {

			if ( o1.getTime() > o2.getTime() ) {
				return -1;
			} else if ( o1.getTime() < o2.getTime() ) {
				return 1;
			}

			return 0;
		}

		@Override
		public int compare(PageEntry pageEntry, PageEntry pageEntry2) {
			return compareDescending(pageEntry, pageEntry2);
		}
	};

	private ProjectAdapter adapter;
	private ProjectActivity activity;
	private PageList pages;
	private RecyclerListBinding binding;

	public ProjectView(ProjectActivity context, PageList pageList) {
		super(context);

		this.activity = context;
		// Entries are copied into a new list, so later clearing or removal here leaves the
		// caller's list itself untouched.
		this.pages = new PageList();
		pages.append(pageList);
		initView(pageList);
	}

	private void updateLayoutManager() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();

		// Stays null for a rotation outside the four Surface constants, and then the current
		// layout manager is kept.
		RecyclerView.LayoutManager layoutManager = null;

		switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				layoutManager = new LinearLayoutManager(getContext());
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
				layoutManager = staggeredLayoutManager;
				staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
				break;
		}

		if ( layoutManager != null ) {
			binding.recyclerView.setLayoutManager(layoutManager);
		}

	}

	private void initView(final PageList pages) {

		this.binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.project_view, this, true);

		adapter = new ProjectAdapter(activity, BY_DATE_DESC, this);
		adapter.setRecyclerView(binding.recyclerView);
		binding.recyclerView.setHasFixedSize(true);

		// Needs the binding assigned above, because updateLayoutManager sets the manager on its
		// RecyclerView.
		updateLayoutManager();

		adapter.edit().replaceAll(pages.getPages()).commit();
		SlideInAnimator slideInAnimator = new SlideInAnimator(adapter, binding.recyclerView);
		binding.recyclerView.setAdapter(slideInAnimator);
	}

	private PageList findMatches(String query) {

		// Matching is a case-insensitive substring test on each name, so every stored entry needs
		// a non-null name; an empty query matches all of them.
		String loweredCaseQuery = query.toLowerCase();
		PageList matching = new PageList();

		for ( PageEntry page : pages.getPages() ) {
			if ( page.getName().toLowerCase().contains(loweredCaseQuery) ) {
				matching.addPage(page);
			}
		}
		return matching;
	}

	public void showPages(PageList pages) {
		this.pages.clear();
		this.pages.append(pages);
		// Afterwards the local copy and the adapter both hold exactly the given entries.
		adapter.edit().replaceAll(pages.getPages()).commit();
	}

	@Override
	public void onProjectSelected(PageEntry page) {
		activity.returnSelectedProject(page);
	}

	@Override
	public void onProjectAction(PageEntry page, View source) {
		// Removes the project directory and its sibling .ovo file, drops the entry from the
		// adapter and the local list, and shows the activity's empty state once the adapter has no
		// items.
		String path = page.getPath();

		File dir = new File(path);
		dir.delete();

		File file = new File(path + ".ovo");
		file.delete();

		adapter.edit().remove(page).commit();
		pages.getPages().remove(page);

		if ( adapter.getItemCount() < 1 ) {
			activity.showEmptyState();
		}
	}

	public boolean filterPages(String query) {
		PageList matches = findMatches(query);
		// The search query is only set when something matches; an empty result still replaces the
		// adapter's content, leaving it empty.
		if ( matches.getPages().size() > 0 ) {
			adapter.setSearchQuery(query);
		}
		adapter.edit().replaceAll(matches.getPages()).commit();
		binding.recyclerView.scrollToPosition(0);
		return true;
	}

	public boolean onSubmitQuery(String query) {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if ( binding.recyclerView != null ) {
			updateLayoutManager();
		}
	}

}
