package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

/**
 * Deletes a selected project and refreshes the content of the project activity.
 */
final class ProjectDeleteAction extends TransactionAction
{
    /**
     * Kept so the project list can be reloaded and so the failure toast has a context.
     */
    final ProjectsActivity activity;

    /** Holds the unique identifier. */
    private final long projectId;

    /**
     * The project is identified only by its id; no other project data is kept.
     */
    ProjectDeleteAction(final ProjectsActivity activity, final long projectId)
    {
        this.activity = activity;

        // Initialize the project ID.
        this.projectId = projectId;
    }

    /**
     * Performs the deletion, notifies the change and refreshes the project list; a constraint violation is reported
     * to the user.
     */
    @Override
    public final void execute()
    {
        // If the delete violates a database constraint, the exception skips both the change
        // notification and the list reload. Only the toast is shown.
        try
        {
            // Execute the base action.
            super.execute();

            // Notify the project type change.
            ChangeNotifier.notifyType(EntityType.PROJECT);

            // Refresh the project list.
            this.activity.loadProjects();
        }
        catch (final SQLiteConstraintException exception)
        {
            // A long toast tells the user the project could not be deleted.
            Toast.makeText(this.activity, R.string.projectDeleteFailed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called with the open database inside the base action's transaction.
     */
    @Override
    public final void runInTransaction(final SQLiteDatabase database)
    {
        // Delete the project record from the database.
        Project.deleteById(database, this.projectId);
    }
}
