package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;

/**
 * Picker over top-level projects (IDProject is null) and their direct sub-projects only. Deeper
 * levels are not listed.
 */
public final class TopLevelProjectPicker extends HierarchyPickerDialog
{
    /**
     * Initializes a new instance of the {@link TopLevelProjectPicker} class with the specified owner activity.
     * 
     * @param activity
     *            owner activity
     * @param onSelectListener
     *            selection listener
     */
    public TopLevelProjectPicker(final Activity activity, final PickerCallback onSelectListener)
    {
        super(activity, onSelectListener);
    }

    /**
     * Gets the query to be used to list all top level projects with their sub-projects.
     */
    @Override
    protected final String getQuery()
    {
        // The LEFT JOIN keeps top-level projects that have no sub-projects, with a null second
        // column. Ordering is by parent name and then sub-project name, and nulls sort first in
        // SQLite.
        return "SELECT P1.Name, P2.Name " +
            "FROM Projects P1 LEFT JOIN Projects P2 ON P1.ID = P2.IDProject " +
                "WHERE P1.IDProject is NULL " +
                    "ORDER BY 1, 2";
    }

    /**
     * Parses the specified project selection into a parent item and a subitem.
     * 
     * @param selection
     *            target selection to be parsed
     */
    @Override
    public final void parseSelection(final String selection)
    {
        // Parse the specified selection into a parent item and a subitem.
        super.parseSelection(selection);
    }

    /**
     * Gets the identifier for the localized hint title string.
     */
    @Override
    protected final int getHintTitleRes()
    {
        // There is no hint title.
        return 0;
    }

    /**
     * Gets the identifier for the localized string showing the main picker title.
     */
    @Override
    protected final int getItemTitleRes()
    {
        // String resource for the main picker title.
        return R.string.projectPickerTitle;
    }

    /**
     * Gets the identifier for the localized string showing sub-item picker title.
     */
    @Override
    protected final int getSubItemTitleRes()
    {
        return R.string.subItemPickerTitle;
    }

    /**
     * Gets the identifier for the localized string showing the first item label.
     */
    @Override
    protected final int getFirstLabelRes()
    {
        return R.string.projectPickerFirstLabel;
    }

    /**
     * Gets the identifier for the localized string showing the first sub-item label.
     */
    @Override
    protected final int getSubItemFirstLabelRes()
    {
        return R.string.subItemPickerFirstLabel;
    }

    /**
     * Gets the identifier for the localized string showing the last hint label.
     */
    @Override
    protected final int getHintLastLabelRes()
    {
        // Resource id 0 is never a valid Android resource, so it means there is no last hint
        // label.
        return 0;
    }

    /**
     * Gets the identifier for the localized string showing the last item label.
     */
    @Override
    protected final int getLastLabelRes()
    {
        // String resource for the last item label.
        return R.string.projectPickerLastLabel;
    }
}
