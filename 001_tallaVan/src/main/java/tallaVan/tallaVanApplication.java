/*
 * Sets up and runs the desktop drawing application: main reads its switches, may route output to a
 * console window, binds F12 to open that console, then builds the application and calls run. The
 * constructor loads shortcuts, registration, the plugin proxy, fill patterns and plugin classes,
 * and it records itself last as the shared instance that getApplication returns. Look-and-feel
 * setup applies the configured theme, then creates the shortcuts dialog and calls reconfigureAll,
 * which copies preference values into static rendering settings and refreshes every open document
 * window. The About action builds HTML pages by filling placeholders in bundled templates with
 * version, registration and system property values. getFileChooser can return a JFileChooser
 * subclass that shows an AWT FileDialog but keeps its current directory in the standard chooser.
 */
package tallaVan;

import com.tallavan.plugin.proxies.ApplicationProxy;

import jApp.Application;
import jApp.Document;
import jApp.DocumentView;
import jApp.MenuAction;
import jApp.PartFactory;
import jApp.SplashScreen;
import jApp.utils.GlobalEventHook;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.dialogs.RegistrationDialog;
import tallaVan.dialogs.ShortcutsDialog;
import tallaVan.e2.LineStyle;
import tallaVan.icons.Icons;
import tallaVan.plugins.PluginManager;
import tallaVan.templates.Templates;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class tallaVanApplication extends Application {

   /**
    * Set by main from "-noconsole" before the application exists; when true, createConsole is
    * skipped and output stays on the original streams.
    */
   static boolean noconsole  = false;
   /**
    * Set by main from "-developmode"; the constructor reads it, so main must parse arguments
    * before constructing the application, as it does.
    */
   static boolean developmode = false;
   /**
    * Assigned as the constructor's last step, so getApplication returns null to any code that runs
    * during construction.
    */
   private static tallaVanApplication m_TallaVanCAMApplication = null;

   private ApplicationProxy m_ApplicationProxy;

   private PluginManager m_PluginManager;
   public PluginManager getPluginManager(){ return m_PluginManager; }


   /**
    * Created during field initialization, which runs after the superclass constructor but before
    * any statement in this class's constructor body.
    */
   public ConfigParameters m_ConfigParameters=new ConfigParameters(this);

   public ApplicationProxy getApplicationProxy()
     { return m_ApplicationProxy; }

   public ShortcutsDialog m_ShortcutsDialog;
   public RegistrationDialog m_Registration;

   /**
    * Built lazily by getFileChooser and reused for later calls.
    */
   private JFileChooser m_FakeFileChooser;
   /**
    * Taken from the superclass on first use; the fake chooser keeps its current directory here.
    */
   private JFileChooser m_RealFileChooser;
   private FileDialog   m_FileDialog;

   /**
    * The superclass constructor gets the raw arguments first, then shortcuts, registration, the
    * plugin proxy, fill patterns and plugin classes are set up in that order.
    */
   public tallaVanApplication(String[] args)
     {
        super(args);
        ShortcutsDialog.load(this);
        m_Registration=new RegistrationDialog(this);
        if (developmode) {
           // Develop mode turns on both launch flags, so the latest file and a new file are both
           // requested at startup.
           m_OnLaunchOpenLatestFile=true;
           m_OnLaunchOpenNewFile=true;
        }
        m_ApplicationProxy=new ApplicationProxy(this);
        FillPatternsDialog.readPatterns(this);
        m_PluginManager=new PluginManager();
        m_PluginManager.loadPluginClasses();
        m_TallaVanCAMApplication=this;
     }

   public static tallaVanApplication getApplication(){ return m_TallaVanCAMApplication; }

   /**
    * Reads the stream line by line and joins the lines with the platform line separator, so every
    * line, the last one included, ends with that separator. For input "a\nb" the result is "a" +
    * sep + "b" + sep. If reading fails, the exception's text is returned in place of the contents.
    */
   public static String loadString(InputStream in)
     {
        StringBuffer contents = new StringBuffer();
        BufferedReader input=null;
        try
          {
             InputStreamReader insr=new InputStreamReader(in);
             input=new BufferedReader(insr);
             String line=null;
             while ((line=input.readLine())!=null){
                  contents.append(line);
                  contents.append(System.getProperty("line.separator"));
             }
          }
        catch (FileNotFoundException ex)
          { return ex.toString(); }
        catch (IOException ex)
          { return ex.toString(); }
        finally
          {
             // A return inside finally overrides the earlier result, so a failed close yields the
             // exception text even after a complete read.
             try
               {
                  if (input!=null)
                     { input.close(); }
               }
             catch (IOException ex)
               {
                  return ex.toString();
               }
          }
        return contents.toString();
     }

    // Backslashes are doubled so the property survives use as regex replacement text.
    private static String insertProperty(String text, String name)
      {
         // A missing property is appended as the text "null", because StringBuffer.append writes a
         // null String that way.
         StringBuffer property=new StringBuffer();
         property.append(System.getProperty(name));
         String fileSeparator=System.getProperty("file.separator");
         if (fileSeparator.equals("\\"))
           {
              int i=0;
              while((i=property.indexOf(fileSeparator, i))>=0)
                {
                   property.insert(i, fileSeparator);
                   // Moving past both the inserted and the original backslash keeps indexOf from
                   // finding the same one again. "C:\jdk" becomes "C:\\jdk", with i stepping 2 to
                   // 4.
                   i+=2;
                }
           }
         // Only the first "<name>" placeholder in the template is replaced.
         return text.replaceFirst("<"+name+">", property.toString());
      }

    /**
     * Builds the shared About text, flashes it as a splash screen, then returns an About window
     * that also has License and Sys Info pages. The registered name is shown only when the
     * registration check passes.
     */
    private JFrame setUpSplashAndAbout()
      {
         boolean regok=m_Registration.checkRegistration();

         String registered=regok ? RegistrationDialog.getRegisrationValue("whom")
                                  : "Unregistered <br>(Evaluation Copy)";
         String expires=DateFormat.getDateInstance().format(RegistrationDialog.getExpires());

         ImageIcon splashIcon=PartFactory.loadIcon("splash.gif");
         String aboutText=loadString(tallaVanApplication.class.getResourceAsStream("splashtemplate.html"));

         // replaceFirst treats its second argument as regex replacement text, so a backslash or
         // '$' in these values is read as an escape or a group reference.
         aboutText=aboutText.replaceFirst("<version>", getVersion());
         aboutText=aboutText.replaceFirst("<registered>", registered);
         aboutText=aboutText.replaceFirst("<expires>",expires);
         aboutText=aboutText.replaceFirst("<copyright>", getCopyright().replace("/", "<br>"));

         SplashScreen.flashSplash(1000, splashIcon, aboutText, 150, 80);

         // Given the same icon, text and the 150, 80 values as the splash, so the About window
         // matches it.
         AboutScreen about=new AboutScreen(splashIcon, aboutText, 150, 80);

         String license=loadString(tallaVanApplication.class.getResourceAsStream("license.html"));
         about.addPage("License", license);

         String infoText=loadString(tallaVanApplication.class.getResourceAsStream("infotemplate.html"));
         infoText=insertProperty(infoText, "java.class.path");
         infoText=insertProperty(infoText, "java.class.version");
         infoText=insertProperty(infoText, "java.home");
         infoText=insertProperty(infoText, "java.vendor");
         infoText=insertProperty(infoText, "java.version");
         infoText=insertProperty(infoText, "java.vm.version");
         infoText=insertProperty(infoText, "java.vm.vendor");
         infoText=insertProperty(infoText, "java.vm.name");

         // Free heap is read once, when the window is built, and integer division rounds down:
         // 2,560,000 bytes shows as 2500kB.
         infoText=infoText.replaceFirst("<freememory>", Long.toString(Runtime.getRuntime().freeMemory() / 1024) + "kB");

         about.addPage("Sys Info", infoText);

         return about;
      }

    /**
     * The standard chooser is created on the first call even when native dialogs are on, because
     * the fake chooser keeps its directory there. The preference is read on every call, so a
     * change applies from the next call.
     */
    public JFileChooser getFileChooser()
      {
         if (m_RealFileChooser==null)
           { m_RealFileChooser=super.getFileChooser(); }
         if (!ConfigParameters.m_UseNativeFileDialogs.booleanValue())
           { return m_RealFileChooser; }
         if (m_FakeFileChooser==null)
           {
              // Presents an AWT FileDialog through the JFileChooser interface.
              m_FakeFileChooser=new JFileChooser()
                {
                   // Cleared at the start of each open or save call and set only when a file is
                   // chosen, so after a cancel getSelectedFile returns null.
                   File m_SelectedFile;
                   // Description of the most recently added filter. It goes into the dialog's
                   // file-name field and is cleared after one showing.
                   String m_FileFilter;

                   public int showDialog(Component parent, String approveButtonText)
                     {
                        System.out.println("FIXME showDialog(Component,String) not supported for AWT FileDialog");
                        return 0;
                     }

                   public int showOpenDialog(Component parent)
                     {
                        m_SelectedFile=null;
                        // The open dialog casts its parent to Frame, whereas the save dialog uses
                        // the application's active window as owner.
                        FileDialog fd=new FileDialog((Frame)parent, "Open", FileDialog.LOAD);
                        fd.setDirectory(m_RealFileChooser.getCurrentDirectory().getAbsolutePath());
                        if (m_FileFilter!=null)
                          { fd.setFile(m_FileFilter); }
                        fd.setVisible(true);
                        // Cleared so that a filter added for one dialog does not prefill the next.
                        m_FileFilter=null;
                        // FileDialog reports a cancel as a null file name.
                        if (fd.getFile()!=null)
                          {
                             m_SelectedFile=new File(fd.getDirectory()+File.separator+fd.getFile());
                             // The chosen directory is saved in the standard chooser, so the next
                             // dialog of either kind opens there.
                             setCurrentDirectory(new File(fd.getDirectory()));
                             return JFileChooser.APPROVE_OPTION;
                          }
                        else
                          { return JFileChooser.CANCEL_OPTION; }
                     }

                   public int showSaveDialog(Component parent)
                     {
                        m_SelectedFile=null;
                        FileDialog fd=new FileDialog(tallaVanApplication.getApplication().getActiveWindow(),
                                                     "Save",
                                                     FileDialog.SAVE);
                        fd.setDirectory(m_RealFileChooser.getCurrentDirectory().getAbsolutePath());
                        if (m_FileFilter!=null)
                          { fd.setFile(m_FileFilter); }
                        fd.setVisible(true);
                        m_FileFilter=null;
                        if (fd.getFile()!=null)
                          {
                             m_SelectedFile=new File(fd.getDirectory()+File.separator+fd.getFile());
                             setCurrentDirectory(new File(fd.getDirectory()));
                             return JFileChooser.APPROVE_OPTION;
                          }
                        else
                          { return JFileChooser.CANCEL_OPTION; }
                     }

                   public void addChoosableFileFilter(FileFilter filter)
                     {
                        super.addChoosableFileFilter(filter);
                        // The description text is stored, not a pattern, and only the last call's
                        // value is kept.
                        m_FileFilter=filter.getDescription();

                     }

                   public File getSelectedFile()
                     { return m_SelectedFile; }

                   // Both directory accessors delegate, so the two choosers always share one
                   // current directory.
                   public File getCurrentDirectory()
                     { return m_RealFileChooser.getCurrentDirectory(); }

                   public void setCurrentDirectory(File dir)
                     { m_RealFileChooser.setCurrentDirectory(dir); }
                };
           }
         return m_FakeFileChooser;
      }

   /**
    * Applies the system or cross-platform look and feel; on macOS the system one is always used.
    * Any failure is printed to standard error.
    */
   private static void setLookAndFeel(boolean nativeLAF)
     {
        try
          {
             boolean ok=false;

             if (inMacOS())
               { nativeLAF=true; }

             if (!ok)
               {
                  String name=nativeLAF ? UIManager.getSystemLookAndFeelClassName()
                                         : UIManager.getCrossPlatformLookAndFeelClassName();
                  UIManager.setLookAndFeel(name);
                  System.setProperty("sun.awt.noerasebackground", "true");
               }
          } catch (Exception e)
          { e.printStackTrace(System.err); }
     }

   protected void initApplication()
     {
        // The constructor read the patterns before installTemplates; a first start reads the installed ones.
        FillPatternsDialog.readPatterns(this);
     }

   protected void initialized()
     {
     }

    /**
     * Matches the configured name against the display names of the installed looks and feels and
     * applies the first match. An empty name selects the system look and feel. If nothing matches,
     * the current one stays without a message. Any Throwable is caught and reported on standard
     * output.
     */
    private void tryLookAndFeels()
   {
    String name=ConfigParameters.m_LookAndFeel.stringValue();
    if (inMacOS())
      {
      }
    try
      {
       if (!name.equals(""))
         {
          UIManager.LookAndFeelInfo[] info=UIManager.getInstalledLookAndFeels();
          for (int i=0; i<info.length; i++)
            {
             if (name.equals(info[i].getName()))
               {
                UIManager.setLookAndFeel(info[i].getClassName());
                return;
               }
            }
         }
       else
         {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
          ConfigParameters.m_LookAndFeel.setValue(name);
          return;
         }
      }
    catch (Throwable e)
      { System.out.println("Failed to set Look and Feel '"+name+"'"); }
   }

   /**
    * The look and feel is applied before the shortcuts dialog is created, so that dialog's Swing
    * components are built under it. reconfigureAll then pushes the current preferences to all open
    * windows.
    */
   protected void setLookAndFeel()
    {
      tryLookAndFeels();

      PartFactory.setImageIconClass(Icons.class);
      m_Registration.checkRegistration();

      m_ShortcutsDialog=new ShortcutsDialog(this);
      reconfigureAll();
    }

   public Action createAboutMenuAction()
      {
        // The About window is a field of the action object, so it is built, and the splash
        // flashed, when this method runs rather than when the menu item is chosen.
        Action action=new MenuAction("About "+getShortName()+"...")
             {
                Frame aboutwindow=setUpSplashAndAbout();

                public void actionPerformed()
                  { aboutwindow.setVisible(true); }
              };
             return action;
      }

    public Action createPreferencesMenuAction()
      {
        Action action=new MenuAction("Preferences...")
          {
            public void actionPerformed()
              {
                // Shown with a null parent.
                m_ConfigParameters.showDialog(null);
              }
          };
        return action;
      }

    /**
     * Current preferences are pushed into static rendering state first, then each document's views
     * are rebuilt. Every document must be a tallaVanDocument and every window a DraftWindow. Any
     * exception ends the loop early and is only printed.
     */
    public void reconfigureAll()
      {
       try
        {
            // The invert flag and the foreground and background colours are passed together.
            // LineStyle and DraftView then read the other display preferences.
            ColoredImage.setUseInverseColor(ConfigParameters.m_InvertColors.booleanValue(),
                                         (Color)ConfigParameters.m_ForegroundColor.getValue(),
                                         (Color)ConfigParameters.m_BackgroundColor.getValue());
            LineStyle.setOnepixelWidth(ConfigParameters.m_IgnoreLineWidths.booleanValue());
            DraftView.setUseInverseColor(ConfigParameters.m_InvertColors.booleanValue());
            RenderContext.configColor((Color)ConfigParameters.m_SelectedColor.getValue(),
                                      (Color)ConfigParameters.m_HiliteColor.getValue(),
                                      null, null);
            for (Document document : getDocuments())
             {
                 ((tallaVanDocument)document).getShapeSpace().clearAllCaches();
                 // A raw iterator, so each window is cast to DraftWindow, and a window of any
                 // other type throws ClassCastException.
                 ListIterator it=document.getWindows().listIterator();
                 while(it.hasNext())
                  {
                     DraftWindow window=(DraftWindow)it.next();
                     window.reconfigWindow();
                     for (DocumentView view : window.getViews())
                      view.resize();
                  }
             }
        }
       catch (Exception e)
        { e.printStackTrace(); }
      }

    /**
     * The patterns file is named after the application's file name base. Five ISO sheet templates
     * are installed, plus a performance-test template whose name starts with a dot.
     */
    protected void installTemplates()
      {
         installFile(getApplicationFileNameBase() + ".patterns", Templates.class.getResourceAsStream("tallaVan.patterns"));
         installTemplate("ISO-A4.jdwg", Templates.class.getResourceAsStream("ISO-A4.jdwg"));
         installTemplate("ISO-A3.jdwg", Templates.class.getResourceAsStream("ISO-A3.jdwg"));
         installTemplate("ISO-A2.jdwg", Templates.class.getResourceAsStream("ISO-A2.jdwg"));
         installTemplate("ISO-A1.jdwg", Templates.class.getResourceAsStream("ISO-A1.jdwg"));
         installTemplate("ISO-A0.jdwg", Templates.class.getResourceAsStream("ISO-A0.jdwg"));
         installTemplate(".performancetest.jdwg", Templates.class.getResourceAsStream("performancetest.jdwg"));
      }

   protected void openDocuments()
     {
        boolean TESTING=false;
        // Opening is left to the superclass.
        super.openDocuments();
     }

    /**
     * Wraps the streams that are current at call time, so console output is built on the original
     * System.out and System.err.
     */
    private static void createConsole()
      {
         System.setOut(JavaConsole.createOutStream(System.out));
         System.setErr(JavaConsole.createErrStream(System.err));
      }

   /**
    * Any Throwable from setup or run, including Errors, is caught and printed, so main does not
    * rethrow. Switches may appear anywhere in the arguments, and the full array still goes to the
    * constructor.
    */
   public static void main(String[] args) throws Exception
     {
        try
         {
           for (String arg : args)
             {
               if ("-noconsole".equals(arg)) { noconsole=true; }
               if ("-developmode".equals(arg)) { developmode=true; }
             }
           if (!noconsole)
             { createConsole(); }
           GlobalEventHook.init();
           // Registered before the application is built, so F12 opens the console from the first
           // window on, even with -noconsole.
           GlobalEventHook.addKeyListener(new KeyAdapter()
                {
                  public void keyPressed(KeyEvent ke)
                    {
                      if (ke.getKeyCode()==KeyEvent.VK_F12)
                        { JavaConsole.openConsole(false, true, true); }
                    }
                 });
           final tallaVanApplication app=new tallaVanApplication(args);
           // Setup is done by now: the singleton is set and the plugin classes are loaded.
           app.run();
           GlobalEventHook.init();
        }
       catch (Throwable th)
         { th.printStackTrace(); }
     }

}
