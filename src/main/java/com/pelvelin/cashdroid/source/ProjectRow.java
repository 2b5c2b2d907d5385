package com.pelvelin.cashdroid.source;

/**
 * Represents a single project row.
 */
final class ProjectRow
{
    final ProjectsActivity activity;

    /** Holds the unique identifier of the project row. */
    public long id;

    /** Holds the label of the project row. */
    public String label;

    /** Holds the indentation level for the current project. */
    public int indent;

    /**
     * Initializes a new instance of the {@link ProjectRow} class.
     */
    ProjectRow(ProjectsActivity activity)
    {
        // indent is the tree depth that ProjectListAdapter uses to shift the row to the right.
        this.activity = activity;
    }
}
