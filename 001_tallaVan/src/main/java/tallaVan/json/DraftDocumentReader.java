/*
 * Parses a JSON drawing file into a tallaVanDocument and its shape space. parse reads the
 * top-level sections in one fixed order, each of them an array. Grids, coordinate systems, text,
 * line and fill styles and layers are kept in per-type vectors, so elements read later can name
 * them by index through the parse…Ref methods. parseElement creates each object from its leading
 * "type" key via newInstanceOf and passes every later key to the object's own parse(key, this),
 * which may call back into this reader. Errors inside an element are stored with setException
 * instead of being thrown; errors in variables and plugin variables are printed and skipped.
 */
package tallaVan.json;

import com.tallavan.plugin.Plugin;

import jApp.Variable;

import tallaVan.dialogs.StatisticsEntry2;
import tallaVan.e2.ArcShape;
import tallaVan.e2.BackGroundImage;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.FillPattern;
import tallaVan.e2.Grid;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;
import tallaVan.e2.SolidFill;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;
import tallaVan.e2.TextStyle;
import tallaVan.tallaVanDocument;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class DraftDocumentReader extends JSONReader 
{

    public static final Object OPTIONAL = new Object();

    public void skipTillClosingBrace()
    {
    }

    /**
     * Keeps only the first exception, so getException reports the earliest failure.
     */
    public void setException( Exception e )
    {
        if ( m_Exception==null )
            m_Exception=e;
    }

    public Exception getException()
    {
        return m_Exception;
    }


    private tallaVanDocument m_Document;
    private Exception m_Exception;

    /**
     * Per-type tables kept in read order; the position of an entry is the number that references
     * in the file use. The capacity of 1024 only presizes the vectors.
     */
    Vector<Layer> m_Layers=new Vector<Layer>( 1024 );
    Vector<LineStyle> m_LineStyles=new Vector<LineStyle>( 1024 );
    Vector<Grid> m_Grids=new Vector<Grid>( 1024 );
    Vector<CoordinateSystem> m_CoordinateSystems=new Vector<CoordinateSystem>( 1024 );
    Vector<FillPattern> m_FillPatterns=new Vector<FillPattern>( 1024 );
    Vector<TextStyle> m_TextStyles=new Vector<TextStyle>( 1024 );

    public DraftDocumentReader( tallaVanDocument document, InputStream ins ) throws Exception
    {
        super ( ins );
        m_Document=document;
    }

    /**
     * Appends, so the first layer read gets reference 0, the second 1 and so on; duplicates are
     * kept as separate entries.
     */
    public void put ( Layer layer )
    {
        m_Layers.add( layer );
    }

    public void put( LineStyle lineStyle )
    {
        m_LineStyles.add( lineStyle );
    }

    public void put( Grid grid )
    {
        m_Grids.add( grid );
    }

    public void put( CoordinateSystem coordSys )
    {
        m_CoordinateSystems.add( coordSys );
    }

    public void put( FillPattern fillPattern )
    {
        m_FillPatterns.add( fillPattern );
    }

    public void put( TextStyle textStyle )
    {
        m_TextStyles.add( textStyle );
    }

    public TextStyle parseTextStyleRef( ) throws IOException
    {
        // A reference must lie in 0..size-1 of what has been read so far. With three text styles,
        // 3 or -1 throws a ParseException, so a table must be filled before anything names it.
        int n=parseInt();
        if (n<0 || n>=m_TextStyles.size())
            throw new ParseException( "text style ref "+n+" out of range" );
        return m_TextStyles.get(n);
    }

    public FillPattern parseFillPatternRef( ) throws IOException
    {
        int n=parseInt();
        if (n<0 || n>=m_FillPatterns.size())
            throw new ParseException( "fill pattern ref "+n+" out of range" );
        return m_FillPatterns.get(n);
    }

    public Layer parseLayerRef( ) throws IOException
    {
        // Layers follow the same rule; parse reads the layers section before the elements, so
        // element references to layers can resolve.
        int n=parseInt();
        if (n<0 || n>=m_Layers.size())
            throw new ParseException( "layer ref "+n+" out of range" );
        return m_Layers.get(n);
    }

    public LineStyle parseLineStyleRef( ) throws IOException
    {
        int n=parseInt();
        if (n<0 || n>=m_LineStyles.size())
            throw new ParseException( "linestyle ref "+n+" out of range" );
        return m_LineStyles.get(n);
    }

    /** The classes of the serialized variable values the writer makes: the saved window states. */
    private static final List<String> SERIALIZED_CLASSES=Arrays.asList( "jApp.WindowState", "java.awt.Point", "java.awt.Dimension", "[D" );

    private Object deserializeSerializable() throws IOException
    {
        // Reads a byte array from the JSON and Java-deserializes one object from it.
        ByteArrayInputStream ba=new ByteArrayInputStream( parseBytes() );
        ObjectInputStream iis=new ObjectInputStream( ba )
        {
            protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
            {
                // Every class descriptor in the stream, nested ones included, passes through here.
                // A name not in SERIALIZED_CLASSES stops the read with InvalidClassException; "[D"
                // is the JVM name of double[].
                if (!SERIALIZED_CLASSES.contains( desc.getName() ))
                    throw new InvalidClassException( desc.getName(), "not a variable value class" );
                return super.resolveClass( desc );
            }
        };

        // A ClassNotFoundException becomes a ParseException, and the stream is closed whether or
        // not the read succeeds.
        try { return iis.readObject(); }
        catch (ClassNotFoundException e ) { throw new ParseException( "class not found when deserizaling "+e+" "+e.getMessage() ); }
        finally { iis.close(); }
    }


    /**
     * Arrays become LinkedLists by recursion: [1,[2,3]] yields a list holding the parsed 1 and a
     * list of the parsed 2 and 3. Objects must carry the keys type, vid and value in exactly that
     * order. Anything else goes to parseSimpleValue.
     */
    public Object parseVariableValue() throws IOException
    {
        if (curChar()== '[')
        {
            LinkedList list=new LinkedList();
            for( expect('['); curChar()!=']'; expectCommaOr(']'))
            {
                Object item=parseVariableValue();
                list.add(item);
            }
            expect(']');
            return list;
        }
        else
        if (curChar() == '{')
        {
            expect('{');
            String type = parseString();
            if (! "type".equals(type) )
                throwParseException( "expected 'type'" );
            expect(':');
            String typeString = parseString();
            expect(',');

            String vid = parseString();
            if (! "vid".equals(vid) )
                throwParseException( "expected 'vid'" );
            expect(':');
            // The vid number is read and discarded.
            parseDouble();
            expect(',');

            String value = parseString();
            if (! "value".equals(value) )
                throwParseException( "expected 'value'" );
            expect(':');

            // "object" values are Java-serialized bytes limited to the listed classes.
            // "jsonobject" values may be any element newInstanceOf knows, because Object.class
            // accepts every type.
            if ("object".equals(typeString) )
            {
                Object varValue=deserializeSerializable();
                expect('}');
                return varValue;
            }
            else
            if ("jsonobject".equals(typeString) )
            {
                Object varValue=parseElement( Object.class );
                expect('}');
                return varValue;
            } else
            System.out.println("unrecognized variable value type '"+typeString+"'");
            parseValue();
            expect('}');
            return null;
        } else
        return parseSimpleValue();
    }
       


    /**
     * Reads {"name":…, "value":…} with the keys in that order; a name the document has no variable
     * for is read and dropped.
     */
    public void parseVariable()
    {
        String varName=null;
        try
        {
            expect('{');

            String name = parseString();
            if (! "name".equals(name) )
                throwParseException( "expected 'name'" );
            expect(':');
            varName = parseString();
            expect(',');

            String value = parseString();
            if (! "value".equals(value) )
                throwParseException( "expected 'value'" );
            expect(':');

            Object varValue=parseVariableValue();

            expect('}');

            Variable var=m_Document.getVariables().get( varName );
            if (var!=null)
                var.setValue(varValue);
        }
        catch(Exception e )
        {
            // The failure is printed and not rethrown, so parseVariables goes on to its next comma
            // or closing bracket from wherever reading stopped.
            e.printStackTrace();
            System.out.println("while parsing variable '"+varName+"' this happened "+e);
        }
    }

    public void parseVariables() throws IOException
    {
        // Like the other section parsers, starts at the colon after the section key and reads one
        // array up to and including its closing bracket.
        for( expect(':'), expect('['); curChar()!=']'; expectCommaOr(']'))
        {
            parseVariable();
        }
        expect(']');
    }

    private void parseTextStyles() throws IOException
    {
        TextStyle textSyle;
        // The loop also ends when parseElement returns null, as it does for an unrecognised type;
        // expect(']') then looks for the array's end at that point.
        for( expect(':'), expect('['); curChar()!=']' && null!=(textSyle=(TextStyle) parseElement(TextStyle.class)); expectCommaOr(']'))
        {
            put( textSyle );
        }
        expect(']');
    }

    private void parseGrids() throws IOException
    {
        Grid grid;
        for( expect(':'), expect('['); curChar()!=']' && null!=(grid=(Grid) parseElement(Grid.class)); expectCommaOr(']'))
        {
            ((LinkedList) m_Document.getGridsVariable().getValue()).add( grid );
            put(grid);
        }
        expect(']');
    }

    private void parseCoordinateSystems() throws IOException
    {
        CoordinateSystem coorSys;
        for( expect(':'), expect('['); curChar()!=']' && null!=(coorSys=(CoordinateSystem) parseElement(CoordinateSystem.class)); expectCommaOr(']'))
        {
            ((LinkedList) m_Document.getCoordinateSystemsVariable().getValue()).add( coorSys );
            put( coorSys );
        }
        expect(']');
    }

    public void parseLineStyles() throws IOException
    {
        LineStyle lineStyle;
        for( expect(':'), expect('['); curChar()!=']' && null!=(lineStyle=(LineStyle) parseElement(LineStyle.class)); expectCommaOr(']'))
        {
            put(lineStyle);
            // The line style is registered first and then attached to the document's shape space.
            lineStyle.beInSpace(m_Document.m_ShapeSpace);
        }
        expect(']');
    }


    public void parseFillPatterns() throws IOException
    {
        FillPattern pattern;
        for( expect(':'), expect('['); curChar()!=']' && null!=(pattern=(FillPattern) parseElement(FillPattern.class)); expectCommaOr(']'))
        {
            put(pattern);
        }
        expect(']');
    }

    private void parseLayers() throws IOException
    {
        Layer layer;
        for( expect(':'), expect('['); curChar()!=']' && null!=(layer=(Layer) parseElement(Layer.class)); expectCommaOr(']'))
        {
            // Layers are attached to the shape space before they are registered for references.
            layer.beInSpace( m_Document.m_ShapeSpace );
            put(layer);
        }
        expect(']');
    }


    private void parseBackgroundImages() throws IOException
    {
        BackGroundImage backImage;
        for( expect(':'), expect('['); curChar()!=']' && null!=(backImage=(BackGroundImage) parseElement(BackGroundImage.class)); expectCommaOr(']'))
        {
            // Background images only go into the dialog's list variable; they cannot be referenced
            // by index.
            LinkedList list=(LinkedList) m_Document.m_BackgroundImagesDialog.backGroundImages.getValue();
            list.add(backImage);
        }
        expect(']');
    }


    private void parseEditLogs() throws IOException
    {
        StatisticsEntry2 statEntry;
        for( expect(':'), expect('['); curChar()!=']' && null!=(statEntry=(StatisticsEntry2) parseElement(StatisticsEntry2.class)); expectCommaOr(']'))
        {
            // Edit log entries are likewise appended to the statistics dialog's list variable.
            LinkedList list=(LinkedList) m_Document.m_StatisticsDialog.m_EditLogs.getValue();
            list.add(statEntry);
        }
        expect(']');
    }


    /**
     * Same layout as parseVariable, but the value is handed to the plugin. With a null plugin, the
     * value is still read, so parsing continues past it.
     */
    public void parsePluginVariable( Plugin plugin )
    {
        String varName=null;
        try
        {
            expect('{');

            String name = parseString();
            if (! "name".equals(name) )
                throwParseException( "expected 'name'" );
            expect(':');
            varName = parseString();
            expect(',');

            String value = parseString();
            if (! "value".equals(value) )
                throwParseException( "expected 'value'" );
            expect(':');

            Object varValue=parseVariableValue();

            expect('}');

            if (plugin!=null)
                plugin.getVariable(varName,varValue);
        }
        catch(Exception e )
        {
            e.printStackTrace();
            System.out.println("while parsing variable '"+varName+"' this happened "+e);
        }
    }

    private void parsePlugin() throws IOException
    {
        // The key is the plugin's class name; if the document has no such plugin, its variables
        // are still read and dropped.
        String pluginName=parseString();
        Plugin plugin=m_Document.getPluginByClassName( pluginName );
        for (expect(':'), expect('[');curChar()!=']'; expectCommaOr(']'))
        {
            parsePluginVariable( plugin );
        }
        expect(']');
    }

    private void parsePlugins() throws IOException
    {
        for ( expect(':'), expect('['); curChar()!=']'; expectCommaOr(']'))
            parsePlugin();
        expect(']');
    }

    /**
     * Each type string is tested in turn. A known type that is not assignable to clss throws, for
     * example "line" where a Layer is expected. An unknown type prints its name, consumes the
     * remaining key/value pairs up to the closing brace and yields null.
     */
    private JSONSerializable newInstanceOf( String type, Class clss ) throws IOException
    {
        JSONSerializable obj=null;
        if ("grid".equals(type) )
            obj=new Grid();
        if ("coordinatesystem".equals(type) )
            obj=new CoordinateSystem();
        if ("textstyle".equals(type) )
            obj=new TextStyle();
        if ("linestyle".equals(type) )
            obj=new LineStyle();
        if ("hatch".equals(type) )
            obj=new HatchPattern();
        if ("solid".equals(type) )
            obj=new SolidFill();
        if ("pattern".equals(type) )
            obj=new PatternFill();
        if ("layer".equals(type) )
            obj=new Layer();
        if ("backgroundimage".equals(type) )
            obj=new BackGroundImage();
        if ("logentry".equals(type) )
            obj=new StatisticsEntry2();

        if ("group".equals(type))
            obj=new ShapeGroup();
        if ("area".equals(type))
            obj=new HatchedArea();
        if ("point".equals(type))
            obj=new ReferenceMark();
        if ("line".equals(type))
            obj=new LineShape();
        if ("arc".equals(type))
            obj=new ArcShape();
        if ("circle".equals(type))
            obj=new CircleShape();
        if ("spline".equals(type))
            obj=new Spline();
        if ("ellipse".equals(type))
            obj=new EllipseShape();
        if ("ellipsearc".equals(type))
            obj=new EllipseArcShape();
        if ("text".equals(type))
            obj=new TextPrimitive();
        if (obj!=null)
        {
            if ( clss.isAssignableFrom( obj.getClass() ) )
                return obj;
            else
                throw new ParseException( "unexpected element type '"+type+"'" );
        } else
        {
            System.out.println( "bad element type '"+type+"'" );
            // Begins by consuming the comma after the type value, then skips the value of each
            // remaining pair with parseValue.
            for ( expectCommaOr('}'); curChar()!='}';)
            {
                String key = parseString();
                System.out.println( "element type '"+type+"' ignoring '"+key+"'" );
                expect(':');
                parseValue();
                expectCommaOr('}');
            }
        }
        return null;
    }


    /**
     * The first key must be "type". Any exception goes to setException, skipTillClosingBrace is
     * called and the closing brace is expected, so the caller may get null or a partly filled
     * element, and the failure shows only through getException.
     */
    public JSONSerializable parseElement( Class clss ) throws IOException
    {
        JSONSerializable element=null;
        expect('{');
        try
        {
            String type=null;
            while( curChar()!='}')
            {
                String key = parseString();
                expect(':');
                if (element==null)
                {
                    if (!("type".equals(key) ))
                        throw new ParseException ( "expected key 'type' , got '"+key+"'" );
                    {
                        type=parseString();
                        element=newInstanceOf( type, clss );
                    }
                }
                else
                {
                    // element.parse returns false for keys it does not handle; their values are
                    // skipped and a message is printed.
                    if ( element.parse( key, this ) )
                    {

                    } else
                    {
                        System.out.println( "element type '"+type+"' ignoring '"+key+"'" );
                        parseValue();
                    }
                }
                expectCommaOr('}');
            }
        } catch ( Exception e )
        {
            setException( e );
            skipTillClosingBrace();
        }
        expect('}');
        return element;
    }

    

    private void parseElements() throws IOException
    {
        expect(':');
        // The root must be a ShapeGroup, and a null result also fails the instanceof test. The
        // group is made the space's root before beInSpace is called on it.
        DraftShape shape=(DraftShape) parseElement( DraftShape.class );
        if (!(shape instanceof ShapeGroup))
            throw new ParseException( "the root element is not a group" );

        ShapeSpace space=m_Document.m_ShapeSpace;
        space.m_RootGroup=(ShapeGroup) shape;
        shape.beInSpace( space );
    }


    public void parse() throws IOException
    {
        // Each optional section is tested only against the key that follows the previous one, so
        // the order is fixed. For example, "layers" followed by "linestyles" falls past all later
        // tests and throws the 'elements' exception. Every section except elements must be
        // followed by a comma.
        expect('{');
        String key = parseString();
        if ( "grids".equals(key) )
        {
            parseGrids();
            expect(',');
            key = parseString();
        }
        if ( "coordinatesystems".equals(key) )
        {
            parseCoordinateSystems();
            expect(',');
            key = parseString();
        }
        if ( "textstyles".equals(key) )
        {
            parseTextStyles();
            expect(',');
            key = parseString();
        }
        if ( "linestyles".equals(key) )
        {
            parseLineStyles();
            expect(',');
            key = parseString();
        }
        if ( "fillstyles".equals(key) )
        {
            parseFillPatterns();
            expect(',');
            key = parseString();
        }
        if ( "layers".equals(key) )
        {
            parseLayers();
            expect(',');
            key = parseString();
        }
        if ( "backgroundimages".equals(key) )
        {
            parseBackgroundImages();
            expect(',');
            key = parseString();
        }
        if ( "editlogs".equals(key) )
        {
            parseEditLogs();
            expect(',');
            key = parseString();
        }
        if ( "variables".equals(key) )
        {
            parseVariables();
            expect(',');
            key = parseString();
        }
        if ( "plugins".equals(key) )
        {
            parsePlugins();
            expect(',');
            key = parseString();
        }
        // the elements section comes last
        if ( "elements".equals(key) )
        {
            // The brace after the elements section ends the document; no other keys may follow it.
            parseElements();
            expect('}');
            return;
        }
        throw new ParseException ("'elements' section expected, found '"+key+"'" );
    }


}
