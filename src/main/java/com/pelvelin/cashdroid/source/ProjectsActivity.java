/*
 * Lists projects from the database and opens ProjectActivity to add or edit them. onCreate sets
 * the layout, which calls onContentChanged to wire the add button, list animation, fast scroll and
 * context menu; it then creates the adapter and fills it through loadProjects. Row taps and the
 * context menu's edit item open a project by its list ID, and the add button opens one with ID 0.
 * Delete asks for confirmation before running a ProjectDeleteAction. When ProjectActivity returns
 * RESULT_OK, the list is reloaded.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;

public class ProjectsActivity extends CashDroidListActivity {

    /**
     * Request code used when starting ProjectActivity
     */
    private static final int ACTIVITY_RESULT_ID = 1;

    /**
     * Keep reference to adapter
     */
    private ProjectListAdapter adapter;

    /**
     * The ID travels as the "ID" extra, and the request code lets onActivityResult pick out this
     * activity's result.
     */
    private void openProject(final long id) {
        final Intent activityIntent = new Intent(this, ProjectActivity.class);
        activityIntent.putExtra("ID", id);
        startActivityForResult(activityIntent, ACTIVITY_RESULT_ID);
    }

    /**
     * Needs the adapter from onCreate, so it must not run before that.
     */
    protected final void loadProjects() {
        // Top-level projects (indent 0) and their sub-projects (indent 1)
        final String sql = "SELECT PR.Name, PR.ID, 0, PR.Name, PR.ID FROM Projects PR WHERE PR.IDProject IS NULL UNION SELECT PP.Name, PP.ID, 1, PR.Name, PR.ID FROM Projects PP, Projects PR WHERE PP.ID = PR.IDProject";
        final Cursor cursor = DatabaseManager.getDatabase().rawQuery(sql, null);
        try {
            // Turning off per-add notification lets the whole batch reach the list as one change
            // through the notifyDataSetChanged call below.
            adapter.setNotifyOnChange(false);
            adapter.clear();

            // Each row reads only columns 2 to 4 (indent, ID, name); the first two columns of each
            // SELECT are not read.
            while (cursor.moveToNext()) {
                final ProjectRow row = new ProjectRow(this);
                row.indent = cursor.getInt(2);
                row.id = cursor.getLong(4);
                row.label = cursor.getString(3);
                adapter.add(row);
            }
            adapter.notifyDataSetChanged();
        } finally {
            // The finally block closes the cursor even if filling the adapter throws.
            cursor.close();
        }
    }

    @Override
    protected final boolean handleClick(final int viewId) {
        boolean handled = false;
        if (viewId == R.id.add) {
            // ID 0 is the value sent for a new project, as opposed to an existing row's ID.
            openProject(0L);
            handled = true;
        } else {
            handled = super.handleClick(viewId);
        }
        return handled;
    }

    @Override
    protected final boolean handleMenuItem(final int viewId, final MenuItem item) {
        if (viewId == R.id.edit) {
            final ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
            // The cast holds because the context menu is registered on the ListView in
            // onContentChanged, so the menu info carries the adapter item ID of the long-pressed
            // row.
            final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            openProject(adapterMenuInfo.id);
        } else if (viewId == R.id.delete) {
            final ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
            final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final long id = adapterMenuInfo.id;
            final ProjectDeleteAction action = new ProjectDeleteAction(this, id);
            final String title = getString(R.string.deleteTitle);
            final String message = getString(R.string.deleteMessage);
            // Deletion runs only through the confirm dialog's action.
            Dialogs.showConfirm(this, title, message, action);
        } else {
            return super.handleMenuItem(viewId, item);
        }
        // Edit and delete count as handled; any other item takes the superclass result.
        return true;
    }

    @Override
    protected final CharSequence getActionTitle() {
        return getText(R.string.projectsTitle);
    }

    @Override
    protected final CharSequence getActionSubtitle() {
        return getText(R.string.projects);
    }

    @Override
    protected final void setupLegacyActionBar() {
        super.setupLegacyActionBar();
        setClickListener(R.id.add, this);
    }

    @Override
    protected final int getModernMenuResId() {
        return R.menu.projects;
    }

    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        case ACTIVITY_RESULT_ID:
            // Cancelled or failed edits leave the list untouched, so it is reloaded only when a
            // change was saved.
            if (resultCode == RESULT_OK) {
                loadProjects();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Runs from setContentView, so the list and add button exist before they are set up here.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        setClickListener(R.id.add, this);

        final ListView list = getListView();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, LayoutIds.listLayout);
        list.setLayoutAnimation(controller);
        list.setFastScrollEnabled(true);

        registerForContextMenu(list);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.projects);

        adapter = new ProjectListAdapter(this, this);
        setListAdapter(adapter);

        // The first load runs here, after the adapter is attached.
        loadProjects();
    }

    @Override
    public void onCreateContextMenu(
            final ContextMenu menu,
            final View view,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.project_context, menu);
        menu.setHeaderTitle(R.string.projects);
    }

    @Override
    protected void onListItemClick(
            final ListView list, final View view, final int position, final long id) {
        super.onListItemClick(list, view, position, id);
        openProject(id);
    }
}
