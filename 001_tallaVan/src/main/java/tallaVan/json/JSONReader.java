/*
 * Reads JSON text from a byte stream decoded as UTF-8, holding back at most one peeked character.
 * Callers drive it by asking for the piece they expect next, such as a string, number, point or
 * punctuation mark. Each step skips white space through curChar, which also records where the
 * token starts, so a ParseException can report that line and column. parseValue builds values of
 * unknown shape as maps, lists and simple objects, while the typed methods read values whose shape
 * the caller already knows.
 */
package tallaVan.json;

import jApp.Point2d;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;

/**
 * Tokenizer for UTF-8 JSON with one character of lookahead. End of input is an error.
 */
public class JSONReader
{
    /** A parse error; the message tells the line and column of the offending token. */
    public class ParseException extends IOException
    {
        public ParseException(String message)
        {
            // The position comes from the enclosing reader's fields when the exception is built,
            // so it is where the last token began, not the current character.
            super(message + " at line " + m_TokenLine + ", column " + m_TokenColumn);
        }
    }

    private Reader m_In;
    /**
     * Distinct from -1, which Reader.read returns at end of input; peek reads at most once until
     * next clears the held character.
     */
    private int m_Char = -2; // -2: nothing peeked yet
    private int m_Line = 1, m_Column = 0;
    /**
     * Set only in curChar.
     */
    private int m_TokenLine = 1, m_TokenColumn = 0;

    public JSONReader(InputStream in) throws IOException
    {
        m_In = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private int peek() throws IOException
    {
        if (m_Char == -2)
            m_Char = m_In.read();
        return m_Char;
    }

    private char next() throws IOException
    {
        int c = peek();
        if (c < 0)
            throwParseException("unexpected end of file");
        m_Char = -2;
        // Columns count the characters consumed on the current line; a newline moves to the next
        // line at column 0.
        if (c == '\n')
        {
            m_Line++;
            m_Column = 0;
        }
        else
            m_Column++;
        return (char) c;
    }

    public void throwParseException(String message) throws IOException
    {
        throw new ParseException(message);
    }

    /** Skips white space and returns the next character without consuming it. */
    public char curChar() throws IOException
    {
        while (peek() >= 0 && Character.isWhitespace(peek()))
            next();
        m_TokenLine = m_Line;
        // m_Column counts consumed characters, so the token starts one further on: after two
        // leading spaces on a line it is column 3.
        m_TokenColumn = m_Column + 1;
        if (peek() < 0)
            throwParseException("unexpected end of file");
        return (char) peek();
    }

    public void expect(char c) throws IOException
    {
        char x = curChar();
        if (x != c)
            throwParseException("expected '" + c + "', found '" + x + "'");
        next();
    }

    /** Consumes a ',' or leaves c unconsumed. */
    public void expectCommaOr(char c) throws IOException
    {
        char x = curChar();
        if (x == ',')
            next();
        else if (x != c)
            throwParseException("expected ',' or '" + c + "', found '" + x + "'");
    }

    /** An unquoted token: number, true, false or null. */
    private String parseToken() throws IOException
    {
        curChar();
        StringBuilder sb = new StringBuilder();
        // Stops before a delimiter, white space or end of input and leaves it unconsumed; quotes
        // and opening brackets are not delimiters, so they become part of the token.
        while (peek() >= 0 && ",:]}".indexOf(peek()) < 0 && !Character.isWhitespace(peek()))
            sb.append(next());
        if (sb.length() == 0)
            throwParseException("value expected, found '" + curChar() + "'");
        return sb.toString();
    }

    private boolean parseNull() throws IOException
    {
        // Only a leading 'n' commits to reading a token, so a string or number is left unconsumed
        // when false is returned.
        if (curChar() != 'n')
            return false;
        String t = parseToken();
        if (!"null".equals(t))
            throwParseException("bad token '" + t + "'");
        return true;
    }

    public String parseString() throws IOException
    {
        if (parseNull())
            return null;
        expect('"');
        StringBuilder sb = new StringBuilder();
        for (char c = next(); c != '"'; c = next())
        {
            if (c == '\\')
            {
                c = next();
                // Any other escaped character, including a quote, backslash or slash, falls
                // through and is appended as it is.
                switch (c)
                {
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'u':
                        // Exactly four characters are taken, and end of input in the middle raises
                        // the end-of-file error from next.
                        String hex = "" + next() + next() + next() + next();
                        try { c = (char) Integer.parseInt(hex, 16); }
                        catch (NumberFormatException e) { throwParseException("bad escape \\u" + hex); }
                        break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public double parseDouble() throws IOException
    {
        String t = parseToken();
        try { return Double.parseDouble(t); }
        catch (NumberFormatException e) { throwParseException("number expected, found '" + t + "'"); }
        // Unreachable, but Java needs a return because throwParseException is an ordinary call
        // that always throws.
        return 0;
    }

    /** Accepts integral numbers written with a fraction, such as 2.0. */
    public long parseLong() throws IOException
    {
        String t = parseToken();
        try { return Long.parseLong(t); }
        catch (NumberFormatException e)
        {
            // The fallback casts the double, so 2.0 gives 2 and 2.7 gives 2, truncating toward
            // zero.
            try { return (long) Double.parseDouble(t); }
            catch (NumberFormatException e2) { throwParseException("integer expected, found '" + t + "'"); }
        }
        return 0;
    }

    public int parseInt() throws IOException
    {
        // Narrowing keeps the low 32 bits, so values outside the int range wrap.
        return (int) parseLong();
    }

    public boolean parseBoolean() throws IOException
    {
        String t = parseToken();
        if (!"true".equals(t) && !"false".equals(t))
            throwParseException("boolean expected, found '" + t + "'");
        return "true".equals(t);
    }

    /** Bytes are a Base64 string. */
    public byte[] parseBytes() throws IOException
    {
        String s = parseString();
        // A JSON null gives null without decoding, and invalid Base64 becomes a ParseException.
        try { return s == null ? null : Base64.getDecoder().decode(s); }
        catch (IllegalArgumentException e) { throwParseException("bad byte data"); }
        return null;
    }

    /** A point is [x,y]. */
    public Point2d parsePoint2d() throws IOException
    {
        expect('[');
        double x = parseDouble();
        expect(',');
        double y = parseDouble();
        expect(']');
        return new Point2d(x, y);
    }

    /** A colour is its ARGB integer, or null. */
    public Color parseColor() throws IOException
    {
        // The long is narrowed to int and alpha is enabled, so the high byte of the integer is the
        // colour's alpha.
        return parseNull() ? null : new Color((int) parseLong(), true);
    }

    /** String, Long, Double, Boolean or null. */
    public Object parseSimpleValue() throws IOException
    {
        if (curChar() == '"')
            return parseString();
        String t = parseToken();
        if ("null".equals(t))
            return null;
        if ("true".equals(t) || "false".equals(t))
            return Boolean.valueOf(t);
        try
        {
            // A Long is tried only for plain integer text, with no fraction, exponent, NaN or
            // Infinity: "12" gives Long 12, while "99999999999999999999" overflows Long and ends
            // up as Double 1.0E20.
            if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0 && !t.endsWith("N") && !t.endsWith("y"))
                return Long.valueOf(t);
        }
        catch (NumberFormatException e) { }
        try { return Double.valueOf(t); }
        catch (NumberFormatException e) { throwParseException("bad value '" + t + "'"); }
        return null;
    }

    /** Reads any value: objects as maps, arrays as lists (a "key":value pair inside an array gives its value). */
    public Object parseValue() throws IOException
    {
        char c = curChar();
        if (c == '{')
        {
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            // expectCommaOr consumes the ',' or leaves the '}' for the loop test and the final
            // expect, so a comma just before the brace is also accepted.
            for (expect('{'); curChar() != '}'; expectCommaOr('}'))
            {
                // A repeated key replaces the earlier value but keeps its first place in the
                // LinkedHashMap.
                String key = parseString();
                expect(':');
                map.put(key, parseValue());
            }
            expect('}');
            return map;
        }
        if (c == '[')
        {
            ArrayList<Object> list = new ArrayList<Object>();
            for (expect('['); curChar() != ']'; expectCommaOr(']'))
            {
                Object item = parseValue();
                // A ':' after an item turns that item into a key that is dropped: ["a":1,2] gives
                // the list [1, 2].
                if (curChar() == ':')
                {
                    next();
                    item = parseValue();
                }
                list.add(item);
            }
            expect(']');
            return list;
        }
        return parseSimpleValue();
    }
}
