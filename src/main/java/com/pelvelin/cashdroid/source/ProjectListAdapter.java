package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Represents the list of available projects to be presented in a list view and rendered through the project row
 * layout.
 */
final class ProjectListAdapter extends ArrayAdapter
{
    final ProjectsActivity activity;

    /** Layout inflater to create new view from XML layout files. */
    private LayoutInflater inflater;

    /**
     * Initializes a new instance of the {@link ProjectListAdapter} class with the specified owner activity and context.
     * 
     * @param activity
     *            the project list activity
     * @param context
     *            application context to use
     */
    public ProjectListAdapter(final ProjectsActivity activity, final Context context)
    {
        // The resource id is 0 because getView inflates its own row layout. The base adapter's
        // default view is never used.
        super(context, 0);
        
        this.activity = activity;
        // Initialize the layout inflater to be used later on to create view dynamically.
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Gets the adapter item unique identifier at the specified position.
     * 
     * @param position
     *            list position
     * @return the adapter item unique identifier at the specified position
     */
    @Override
    public final long getItemId(final int position)
    {
        // The item identifier is actually the row identifier.
        return ((ProjectRow)this.getItem(position)).id;
    }

    /**
     * Gets a view that displays the project data at the specified position in the data set.
     * 
     * @param position
     *            the position of the item within the adapter's data set of the item whose view is required
     * @param convertView
     *            the old view to reuse, if possible
     * @param parent
     *            the parent that the view will eventually be attached to
     * @return the {@link View} that displays the project data at the specified position in the data set
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // Get the current class item object.
        final ProjectRow item = (ProjectRow)this.getItem(position);

        // Check if the view needs to be created.
        View view = convertView;
        // Left padding is recomputed on every bind from top padding plus right padding times
        // indent. For example, top 4, right 10 and indent 2 give 24. Because the current left
        // padding is not read, recycled views do not accumulate indentation.
        if (view == null)
        {
            // Inflate the contents of the single row selection view for the project layout.
            view = this.inflater.inflate(R.layout.project_row, null);
        }

        // Fix padding to support tree-like view rendering.
        view.setPadding(view.getPaddingTop() + view.getPaddingRight() * item.indent, view.getPaddingTop(),
            view.getPaddingRight(), view.getPaddingBottom());

        // Set the project fields on the current single row view.
        final TextView nameTextView = (TextView)view.findViewById(R.id.nameText);
        // Only the label is shown; the id is exposed through getItemId.
        nameTextView.setText(item.label);

        // Return the current project view.
        return view;
    }
}
