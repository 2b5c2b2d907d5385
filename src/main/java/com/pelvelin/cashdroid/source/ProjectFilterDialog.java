/*
 * Builds the checkable project filter. fillGroups turns every project, joined to its parent, into
 * groups keyed by top-level project plus one blank root. refreshGroups re-checks them from the
 * caller's ProjectList, and saveItems writes the checks back into that same list. All three share
 * one encoding: selected true is a whole group by its id, selected false with an id of 0 or less
 * is a root, and any other positive id is one project. refreshGroups needs the lists fillGroups
 * built.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.database.Cursor;
import android.widget.ExpandableListView;

import java.util.Iterator;
import java.util.List;

/**
 * Implements the mechanism to filter on projects through a multi-choice expandable on-screen list.
 */
public final class ProjectFilterDialog extends CheckGroupDialog
{
    /** Represents the projects selection to add, replace or delete into. */
    private final ProjectList selections;

    /**
     * Initializes a new instance of the {@link ProjectFilterDialog} class with the specified projects selection
     * and on apply listener.
     * 
     * @param context
     *            the Android application context to use
     * @param selections
     *            list of currently selected parent-child items
     * @param listener
     *            listener to be informed when selections have been applied
     */
    protected ProjectFilterDialog(final Context context, final ProjectList selections, final ApplyListener listener)
    {
        // Passes the projects filter title and prompt resources to the base dialog.
        super(context, R.string.projectsFilterTitle, R.string.projectsFilterPrompt, listener);

        // Initialize the reference to the specified selection array.
        this.selections = selections;
    }

    /**
     * Gets called to initialize all parent and child selectable items for listing operation.
     * 
     * @param items
     *            list of parent selectable items
     * @param roots
     *            list of root selectable items
     */
    @Override
    protected final void fillGroups(final List items, final List roots)
    {
        // Read from the database all projects together with their parent projects.
        // The fifth column holds the group identifier used for ordering and grouping.
        final Cursor cursor = DatabaseManager.getDatabase()
            .rawQuery(
                "SELECT PP.ID, PR.ID, PP.Name, PR.Name, CASE WHEN PP.ID IS NULL THEN PR.ID ELSE PP.ID END, " +
                    "CASE WHEN PP.ID IS NULL THEN PR.Name ELSE PP.Name || ?1 || PR.Name END " +
                        "FROM Projects PR LEFT JOIN Projects PP ON PR.IDProject = PP.ID " +
                            "ORDER BY 5, 1", new String[] { FilterSettings.getSubitemsSeparator() });
        // Null until the first row, so the first row always opens a group; later rows reuse it
        // while the group id stays the same. ORDER BY 5, 1 uses 1-based SQL positions, meaning
        // cursor indexes 4 and 0. Example: Home (1), Garden (2, parent 1) and Car (3) give group
        // Home with children Home and Home<sep>Garden, then group Car with child Car.
        GroupCheckItem item = null;
        // A blank root item with row id 0 is always added, even when there are no projects.
        try
        {
            // Columns: 0 parent id (null for top-level), 1 project id, 2 parent name, 3 project
            // name, 4 group id (the top-level id), 5 label such as "Home:Kitchen" when the
            // separator is ":". Rows are ordered by group id and then parent id. All rows of a
            // group are therefore consecutive, and the top-level row (null parent) comes first
            // because SQLite sorts nulls first.
            while (cursor.moveToNext())
            {
                // Add the selectable group item in the list.
                if (item == null || item.rowId != cursor.getLong(4))
                {
                    // A new group starts only when the group id changes. Its label comes from
                    // column 3 of the group's first row, which is the top-level project's own row.
                    item = new GroupCheckItem(this, cursor.getLong(4), cursor.getString(3));

                    // Groups are added in the order they are met, so a group's index in items
                    // follows ascending group id.
                    items.add(item);
                }

                // Add the selectable child item in the list.
                item.children.add(item.addChild(cursor.getLong(1), cursor.getString(5)));
            }

            // Add the selectable root item in the list, in this case the blank one.
            roots.add(new RootCheckItem(this, 0, CashDroidApplication.getAppContext().getString(R.string.blankItem)));
        }
        finally
        {
            // The cursor is closed even if building items throws.
            cursor.close();
        }
    }

    /**
     * Gets called to initialize all parent and child selections after the lists are initialized.
     * 
     * @param items
     *            list of parent selectable items
     * @param roots
     *            list of root selectable items
     * @param view
     *            expandable list view
     */
    @Override
    protected final void refreshGroups(final List items, final List roots, final ExpandableListView view)
    {
        // Check any of the item selections that are specified in the selection collection.
        for (final Iterator iterator = this.selections.iterator(); iterator.hasNext();)
        {
            // A selection with selected set means a whole group, matched by group id. Otherwise an
            // id of 0 or less is a root item, and a positive id is a single project.
            final CheckedItem selection = (CheckedItem)iterator.next();

            // Check if the current project selection is a parent project.
            if (selection.selected)
            {
                // Check the items with row identifiers that are the same as the selected item.
                for (final Iterator iterator1 = items.iterator(); iterator1.hasNext();)
                {
                    // A whole-group selection is compared only with groups, never with a child
                    // that has the same id. The first matching group ends the search.
                    final GroupCheckItem item = (GroupCheckItem)iterator1.next();
                    // The group id equals the top-level project's id, so it matches an id saved
                    // from a checked group.
                    if (item.rowId == selection.id)
                    {
                        item.setChecked(true);
                        break;
                    }
                }
            }
            else
            {
                // Check if the current selection doesn't have parents.
                if (selection.id <= 0)
                {
                    // Loop through root selectable items and find the one that will be checked.
                    for (final Iterator iterator1 = roots.iterator(); iterator1.hasNext();)
                    {
                        final RootCheckItem item = (RootCheckItem)iterator1.next();
                        // Only the blank root with id 0 exists, so negative ids match nothing.
                        if (item.rowId == selection.id)
                        {
                            item.setChecked(true);
                            break;
                        }
                    }
                }
                else
                {
                    // Loop through groups and their children to find the one to be checked, then expand it.
                    boolean checked = false;
                    // A positive id found in no group checks nothing and expands nothing.
                    for (final Iterator iterator1 = items.iterator(); iterator1.hasNext();)
                    {
                        final GroupCheckItem parent = (GroupCheckItem)iterator1.next();
                        // children holds what addChild returned during fillGroups, in query order.
                        for (final Iterator iterator2 = parent.children.iterator(); iterator2.hasNext();)
                        {
                            // Only the project id is compared, so the id is found in whichever
                            // group it sits.
                            final ChildCheckItem child = (ChildCheckItem)iterator2.next();
                            // Each project row produces exactly one child, so the first match is
                            // the only one.
                            if (child.rowId == selection.id)
                            {
                                // Check the child item, expand the parent one and mark that item as found.
                                child.setChecked(true);
                                // The parent group is expanded so the checked child is visible.
                                view.expandGroup(items.indexOf(parent));
                                checked = true;
                                break;
                            }
                        }
                        // Stops the outer loop as well once the child is found.
                        if (checked)
                            break;
                    }
                }
            }
        }
    }

    /**
     * Gets called once to apply the filter list values to the specified collection.
     * 
     * @param items
     *            list of parent selectable items
     * @param roots
     *            list of root selectable items
     */
    @Override
    protected final void saveItems(final List items, final List roots)
    {
        // Reset the selected list into which the results are to be added.
        this.selections.clear();

        // Loop through the list of items and add all checked ones to the collection of item selections.
        for (final Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            // Example: with group Home checked this gives one entry (1, Home, true). With only
            // Garden checked under Home it gives (2, Home<sep>Garden, false), because the group
            // label is the top-level name and the child label is the full path.
            final GroupCheckItem item = (GroupCheckItem)iterator.next();
            // A checked group is saved as a single entry, and its children are not listed.
            // refreshGroups restores it through the selected flag.
            if (item.isChecked())
            {
                // Add the whole parent item if it has been checked.
                this.selections.add(new CheckedItem(item.rowId, item.label, true));
            }
            else
            {
                // Add all children items that are checked.
                for (final Iterator iterator1 = item.children.iterator(); iterator1.hasNext();)
                {
                    // A checked child keeps the label built in fillGroups: parent name, separator
                    // and project name.
                    final ChildCheckItem child = (ChildCheckItem)iterator1.next();
                    // Children are saved individually only when their group is not checked as a
                    // whole.
                    if (child.isChecked())
                        this.selections.add(new CheckedItem(child.rowId, child.label, false));
                }
            }
        }

        // Add all root selectable items that are checked in the list.
        for (final Iterator iterator = roots.iterator(); iterator.hasNext();)
        {
            // Only the blank root exists, so this adds at most one entry, with id 0.
            final RootCheckItem item = (RootCheckItem)iterator.next();
            // Roots are saved with selected false and id 0, which routes them back to the roots
            // branch in refreshGroups.
            if (item.isChecked())
                this.selections.add(new CheckedItem(item.rowId, item.label, false));
        }
    }
}
