package tallaVan.json;

import java.io.IOException;

/**
 * An object read from and written to the JSON document format. parse is called for each key
 * after "type": it consumes the value and returns true, or returns false without consuming it.
 * write emits one object with "type" first, then "vid".
 */
public interface JSONSerializable
{
    boolean parse(String key, DraftDocumentReader parser) throws IOException;

    void write(DraftDocumentWriter writer) throws IOException;
}
