/*
 * Edits a project's name and optional top-level parent, and saves it to the database. onCreate
 * loads the project by id or starts a new one, possibly under a parent named in the intent, and
 * after a configuration change it reuses the retained object instead. Save joins the parent and
 * name into a path, rejects an empty name, stores the project in a transaction and returns its
 * path name.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class ProjectActivity extends CashDroidActivity implements InputFilter, View.OnClickListener
  {
  private Project           projectData;
  private ArrayAdapter      parentAdapter;
  private EditText          nameEdit;
  private Spinner           parentSpinner;
  
  public ProjectActivity()
    {
    
    }
    
  /**
   * Spinner position 0 is the no-parent entry. Otherwise the path becomes, for example,
   * "Home:Garden", and parsePath splits it. An empty name stays empty, as "Home:" would parse to
   * the parent's name.
   */
  private void applyNameInput()
    {
    String pathName = nameEdit.getText().toString();
    if(parentSpinner.getSelectedItemPosition()>0 && pathName.length()>0)
      pathName = parentSpinner.getSelectedItem().toString()+':'+pathName;
    projectData.parsePath(pathName);
    }
    
  @Override
  protected final CharSequence getTitleText()
    {
    return getText(R.string.projectTitle);
    }
    
  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
    // ':' separates parent and child project names, so it is not allowed in a name.
    boolean nonValid = false;
    for(int i=start ; i<end ; i++)
      {
      char c = source.charAt(i);
      if(c==':')
        {
        nonValid = true;
        break;
        }
      }
    // Returning "" drops the whole inserted text when any character in it is ':', and returning
    // null keeps the input unchanged. Pasting "a:b" therefore inserts nothing.
    return nonValid? "": null;
    }
    
  @Override
  public void onClick(View view)
    {
    int id = view.getId();
    if(id==R.id.saveButton)
      {
      try
        {
        applyNameInput();
        // The name is checked after parsing, so an empty field fails even when a parent is
        // selected.
        if(projectData.getName().length()==0)
          {
          nameEdit.requestFocus();
          throw new UserInterruptedException(R.string.nameRequiredError);
          }
        SQLiteDatabase db = DatabaseManager.getDatabase();
        db.beginTransaction();
        try
          {
          try
            {
            // A constraint failure from the save is reported as a duplicate name. The transaction
            // then ends without being marked successful, so nothing is kept.
            projectData.save(db);
            }
          catch (SQLiteConstraintException e)
            {
            nameEdit.requestFocus();
            throw new UserInterruptedException(R.string.duplicateNameError);
            }
          db.setTransactionSuccessful();
          }
        finally
          {
          db.endTransaction();
          }
        // The caller receives the full path name under "Name", for example "Home:Garden" for a
        // child project.
        setResult(RESULT_OK, getIntent().putExtra("Name", projectData.getPathName()));
        finish();
        ChangeNotifier.notifyType(EntityType.PROJECT);
        }
      catch(UserInterruptedException e)
        {
        // Both the empty-name and the duplicate-name errors land here, and the screen stays open
        // for correction.
        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
      }
    else if(id==R.id.cancelButton)
      {
      finish();
      }
    }
    
  @Override
  public void onContentChanged()
    {
    super.onContentChanged();
    setClickListener(R.id.saveButton, this);
    setClickListener(R.id.cancelButton, this);
    }
    
  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.project_layout);
    
    SQLiteDatabase db = DatabaseManager.getDatabase();
    long projectId;
    projectData = (Project)getLastNonConfigurationInstance();
    if(projectData==null)
      {
      projectData = new Project();
      // An id of 0 means a new project, and a non-empty "Name" extra is parsed as the path of its
      // parent.
      projectId = getIntent().getLongExtra("ID", 0);
      if(projectId!=0)
        projectData.load(db, projectId);
      else
        {
        String projectName = getIntent().getStringExtra("Name");
        if(projectName!=null && projectName.length()>0)
          projectData.setParent(new Project().parsePath(projectName));
        }
      }
    else
      {
      projectId = projectData.getId();
      }
    
    parentAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
    parentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    parentAdapter.add(getString(R.string.noParent));
    // Only top-level projects are offered as parents, and the project being edited is left out so
    // it cannot be its own parent; for a new project the id compared is 0.
    Cursor cursor = db.rawQuery("SELECT Name FROM Projects WHERE IDProject IS NULL AND ID <> ? ORDER BY Name", new String[]{""+projectId});
    try
      {
      while(cursor.moveToNext())
        {
        parentAdapter.add(cursor.getString(0));
        }
      }
    finally
      {
      cursor.close();
      }
    
    nameEdit = (EditText)findViewById(R.id.nameField);
    nameEdit.setFilters(new InputFilter[]{this});
    parentSpinner = (Spinner)findViewById(R.id.parentSpinner);
    parentSpinner.setAdapter(parentAdapter);
    nameEdit.setText(projectData.getName());
    // Position 0 is the no-parent entry; otherwise the parent's name is looked up among the loaded
    // names.
    parentSpinner.setSelection(projectData.getParent()==null? 0: parentAdapter.getPosition(projectData.getParent().getName()));
    // For an existing project, focus moves away from the name field and the keyboard is hidden; a
    // new project focuses the name field.
    if(projectData.exists())
      {
      hideSoftInputOnEntry();
      findViewById(R.id.focusOnExisting).requestFocus();
      }
    else
      nameEdit.requestFocus();
    }

  @Override
  public Object onRetainNonConfigurationInstance()
    {
    // Copies the name field and spinner choice into projectData before the activity goes away, so
    // unsaved edits survive the configuration change.
    applyNameInput();
    return projectData;
    }
  
  }
