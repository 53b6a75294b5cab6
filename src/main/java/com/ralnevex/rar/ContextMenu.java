package com.ralnevex.rar;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Builds and runs the long-click popup menu of the file list, and holds the copy and paste
 * commands that other callers can share through the static methods.
 */
public class ContextMenu
{
  AppCompatActivity hostActivity;
  // Set by processLongClick() when it selected the file under the long click.
  // Commands that take over this selection reset it to false. If it is still
  // set when the menu is dismissed, we do a selectAll(false) to restore the
  // previous state.
  private boolean restoreCurrent;
  FileListViewer listViewer;

  ContextMenu(AppCompatActivity ha, FileListViewer fv) {
    hostActivity = ha;
    listViewer = fv;
  }

  public static void doCopy(AppCompatActivity hostActivity, FileListViewer listViewer, boolean move) {
    Clipboard clip = Clipboard.getInstance();
    String selected[] = listViewer.getSelected(false);
    if (selected.length == 0) // If no files are selected, copy current file.
      selected = listViewer.getFocusSelected();
    // Inside an archive, the archive name goes with the names so the clipboard knows the source is
    // an archive. Outside an archive it is null.
    clip.addNames(listViewer.arcMode ? listViewer.getArcName() : null, listViewer.arcDir, selected, move);
    // The toolbar shows only if something is on the clipboard after adding.
    clip.showToolbar = !clip.isEmpty();
    hostActivity.supportInvalidateOptionsMenu();
  }

  public static void doPaste(AppCompatActivity hostActivity, FileListViewer listViewer) {
    String path = listViewer.arcMode ? listViewer.getArcName() : listViewer.curDir;
    if (ExternalCard.isPathWritableInfo(hostActivity, path)) {
      Clipboard clip = Clipboard.getInstance();
      // File watching is stopped before the paste starts. Nothing in this method starts it again.
      listViewer.stopFileWatching();
      if (listViewer.arcMode ? clip.paste(hostActivity, listViewer.getArcName(), listViewer.arcDir) : clip.paste(hostActivity, null, listViewer.curDir)) {
        // The toolbar is hidden only when paste reports success. After a failed paste the
        // clipboard and its toolbar stay as they were.
        clip.showToolbar = false;
        hostActivity.supportInvalidateOptionsMenu();
      }
    }
  }

  /**
   * Proposes a name with no path. A single selected item gives its own name, and anything else
   * gives the current folder's name. For example, folder "photos" gives "photos.rar".
   */
  private String getProposedArcName() {
    boolean selFolder = false;
    String arcName = null;
    // The count check and the length check must both pass before the item name is used. If either
    // fails, the name comes from the folder.
    if (listViewer.getSelectedCount() == 1) {
      // if we need to create a single archive of a current file
      String sel[] = listViewer.getSelected(false);
      if (sel.length == 1) {
        arcName = PathF.pointToName(sel[0]);
        selFolder = new File(sel[0]).isDirectory();
      }
    }
    // If multiple files are selected, we create an archive named after the folder name.
    if (arcName == null) {
      arcName = PathF.pointToName(listViewer.curDir);
      // The root folder has no last name part, so a fixed name is used instead.
      if (arcName.isEmpty())
        arcName="archive";
    }

    GetArcNameActivity.ArchivingOptions ao = new GetArcNameActivity.ArchivingOptions();
    ProfilesAdd.loadDefaultProfile(ao);
    // Default profile format 0 means RAR. Any other value gives zip.
    String ext = (ao.arcFormat == 0) ? "rar" : "zip";
    // A folder gets the extension appended rather than passed through setExt, so a dot in a folder
    // name is kept whole.
    return selFolder ? (arcName + "." + ext) : PathF.setExt(arcName, ext);
  }

  public static boolean isArchive(String name) {
    RarJni rarJni = new RarJni();
    RarJni.LibCmdData cmdData = new RarJni.LibCmdData();
    cmdData.arcName = name;
    // Any result outside the error range is treated as an open handle, even a negative one, and is
    // closed before returning true.
    long arcData = rarJni.libArcOpen(cmdData);
    // Values from 0 to LIBARCOPEN_MAXERROR are error codes.
    if (arcData >= 0 && arcData <= RarJni.LIBARCOPEN_MAXERROR)
      return false;
    rarJni.libArcClose(cmdData, arcData, null);
    return true;
  }

  /**
   * The item at pos is selected first, because every command below works on the selection.
   */
  void processLongClick(View v, final int pos) {
    PopupMenu menu = new PopupMenu(hostActivity,v);
    menu.getMenuInflater().inflate(R.menu.context_main, menu.getMenu());

    Menu submenu = menu.getMenu();
    submenu.findItem(R.id.menu_mainctx_rename).setVisible(false);
    // Paste is always visible in this menu, so disable it if there is nothing to paste.
    Clipboard clip=Clipboard.getInstance();
    // Paste is disabled when the clipboard is empty. It is also disabled when both the clipboard
    // source and the current view are archives.
    if (clip.isEmpty() || listViewer.arcMode && clip.isArcSource())
      submenu.findItem(R.id.menu_mainctx_paste).setEnabled(false);
    // Hide New Folder and Cut inside archives.
    if (listViewer.arcMode) {
      submenu.findItem(R.id.menu_mainctx_new_folder).setVisible(false);
      submenu.findItem(R.id.menu_mainctx_cut).setVisible(false);
    }

    // We need to select the current item to call CMDXXX functions below,
    // but we remember it and restore the selection later if user just
    // dismisses the popupmenu without exiting via any of selection options.
    restoreCurrent=listViewer.selectSingle(pos); // Select file under mouse.

    boolean openFile=false;
    String arcName = listViewer.arcMode ? listViewer.getArcName():null;
    // Set visibility of file menu items based on context.
    boolean oneFileSelected = listViewer.getSelectedCount()==1;
    if (oneFileSelected) {
      String sel[] = listViewer.getSelected(false);
      if (sel.length==1)
      {
        // Outside an archive, rename is always offered. Inside one, it is offered only for archive
        // formats 0 and 1.
        if (!listViewer.arcMode || listViewer.arcInfo.arcFormat==0 || listViewer.arcInfo.arcFormat==1)
          submenu.findItem(R.id.menu_mainctx_rename).setVisible(true);
        if (listViewer.arcMode)
        {
          // We'll treat selected item as current folder here. Do not need to
          // init arcName, it is already done above using "current" folder.
        } else {
          // A file with an archive extension becomes the extraction source directly. Other files
          // are probed by opening them, and a match offers "open archive" only, not extraction.
          if (PathF.isArcName(sel[0])) {
            arcName = sel[0];
          } else if (isArchive(sel[0])) {
            openFile=true;
          }
        }
      }
    }
    submenu.findItem(R.id.menu_mainctx_open_archive).setVisible(openFile);

    final String extrDir;
    final String extrHereDir;
    CmdExtract.DestPathInfo defPathInfo = null;
    CmdExtract.DestPathInfo defPathInfoHere = null;

    // If there is no archive to extract, just hide all extraction options.
    if (arcName == null) {
      submenu.findItem(R.id.menu_mainctx_extr_folder).setVisible(false);
      submenu.findItem(R.id.menu_mainctx_extr_here).setVisible(false);
      submenu.findItem(R.id.menu_mainctx_extr_options).setVisible(false);
      String menuName = String.format(StrF.st(R.string.menu_mainctx_add_archive), getProposedArcName());
      submenu.findItem(R.id.menu_mainctx_add_archive).setTitle(menuName);

      extrDir=null;
      extrHereDir=null;
    } else {
      submenu.findItem(R.id.menu_mainctx_add_archive).setVisible(false);
      submenu.findItem(R.id.menu_mainctx_add_options).setVisible(false);
      // The two proposals differ only in the last flag. The first names the folder option and the
      // second names the "extract here" option.
      defPathInfo = CmdExtract.proposeDestPath(hostActivity, arcName, null, false, true);
      defPathInfoHere = CmdExtract.proposeDestPath(hostActivity, arcName, null, false, false);

      String folderName = PathF.pointToName(defPathInfo.path);
      folderName = PathF.addEndSlash(folderName);
      if (defPathInfo.defPath != null) {
        String defPath = PathF.addEndSlash(defPathInfo.defPath);
        // Long paths are shortened to at most 5 folders so the menu title stays readable.
        defPath = StrF.truncate(defPath, 5 /* maxCutFolders */);

        String menuToHere = String.format(StrF.st(R.string.menu_mainctx_extr_folder), defPath);
        submenu.findItem(R.id.menu_mainctx_extr_here).setTitle(menuToHere);

        folderName = defPath + folderName;
      }
      String menuExtrFolder = String.format(StrF.st(R.string.menu_mainctx_extr_folder), folderName);
      submenu.findItem(R.id.menu_mainctx_extr_folder).setTitle(menuExtrFolder);

      extrDir = defPathInfo!=null ? defPathInfo.path:null;
      extrHereDir = defPathInfoHere!=null ? defPathInfoHere.path:null;
    }

    // This final copy is needed because arcName is reassigned above, and the listener can capture
    // only a final local.
    final String copyArcName = arcName;
    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        final int id=item.getItemId();
        switch (id)
        {
          case R.id.menu_mainctx_copy:
          case R.id.menu_mainctx_cut:
            doCopy(hostActivity, listViewer, id == R.id.menu_mainctx_cut);
            break;
          case R.id.menu_mainctx_paste:
            doPaste(hostActivity, listViewer);
            break;
          case R.id.menu_mainctx_delete:
            if (ExternalCard.isPathWritableInfo(hostActivity, listViewer.arcMode ? listViewer.getArcName() : listViewer.curDir)) {
              // The command takes over the automatic selection, so restoreCurrent is cleared to
              // keep the dismiss handler from deselecting. This happens only if the path is
              // writable. Otherwise dismiss still restores.
              listViewer.autoSelected = restoreCurrent;
              restoreCurrent=false;
              CmdDelete.askDelete(hostActivity, listViewer);
            }
            break;
          case R.id.menu_mainctx_rename:
            // Unlike delete, the selection is handed over even when the path turns out not to be
            // writable.
            listViewer.autoSelected = restoreCurrent;
            restoreCurrent=false;
            if (ExternalCard.isPathWritableInfo(hostActivity, listViewer.arcMode ? listViewer.getArcName() : listViewer.curDir))
              CmdRename.askRename(hostActivity, listViewer);
            break;
          // restoreCurrent is left set here, so the selection is cleared on dismiss. The names are
          // read before that happens.
          case R.id.menu_mainctx_add_archive:
          {
            // Use current folder if possible.
            String dirPath = listViewer.curDir;
            // Fall back to the external card if the current folder is not writable.
            if (!ExternalCard.isPathWritable(dirPath)) {
              String proposedDir = ExternalCard.getExtCardPath(true);
              if (proposedDir != null) {
                dirPath = proposedDir;
                ExternalCard.homeUsedInfo(hostActivity);
              }
            }

            String arcPath = PathF.addEndSlash(dirPath) + getProposedArcName();
            CmdAdd.doContextAdd(hostActivity, arcPath, listViewer.getSelected(true));
            break;
          }
          case R.id.menu_mainctx_add_options:
            listViewer.autoSelected = restoreCurrent;
            restoreCurrent=false;
            CmdAdd.getArcName(hostActivity, listViewer.getSelected(true), listViewer.getDir());
            break;
          case R.id.menu_mainctx_new_folder:
          {
            String path = listViewer.curDir;
            if (ExternalCard.isPathWritableInfo(hostActivity, path))
              NewFolder.askNewFolder(hostActivity, path);
            break;
          }
          case R.id.menu_mainctx_open_archive: {
            String sel[] = listViewer.getSelected(false);
            if (sel.length==1)
              listViewer.openArchive(sel[0], "");
            break;
          }
          case R.id.menu_mainctx_extr_folder:
          case R.id.menu_mainctx_extr_here:
          {
            // Outside an archive, "*" extracts the whole archive. Inside one, only the selected
            // names under arcDir are extracted.
            String names[]={"*"};
            if (listViewer.arcMode) // If we in archive, we extract selected files.
              names=listViewer.getSelected(true);

            boolean extractToCurrent = id==R.id.menu_mainctx_extr_here;
            String destPath = extractToCurrent ? extrHereDir : extrDir;
            if (!ExternalCard.isPathWritable(destPath)) {
              String proposedPath = ExternalCard.getExtCardPath(true);
              if (proposedPath != null) {
                // "Extract here" goes to the card root. The folder option keeps its folder name
                // under the root. For example, "/x/photos" becomes "<card>/photos".
                destPath = extractToCurrent ? proposedPath : PathF.addEndSlash(proposedPath) + PathF.pointToName(extrDir);
                ExternalCard.homeUsedInfo(hostActivity);
              }
            }

            CmdExtract.doContextExtract(hostActivity, copyArcName,
                listViewer.arcMode ? listViewer.arcDir : "", names, destPath);
            break;
          }
          case R.id.menu_mainctx_extr_options:
            CmdExtract.getExtrOpt(hostActivity, listViewer.getArcName(), listViewer.getSelected(listViewer.arcMode));
            // Here the selection is handed over after the options call, not before it as in the
            // other commands.
            listViewer.autoSelected = restoreCurrent;
            restoreCurrent=false;
            break;
        }
        return true;
      }
    });
    menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
      @Override public void onDismiss(PopupMenu pmenu) {
        // Dismiss is reported after commands too, so we deselect only
        // if no command has reset restoreCurrent.
        if (restoreCurrent)
          listViewer.selectAll(false);
      }});
    menu.show();
  }
}
