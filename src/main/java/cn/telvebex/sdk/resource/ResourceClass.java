package cn.telvebex.sdk.resource;

import cn.telvebex.sdk.attribute.ArrayAttribute;
import cn.telvebex.sdk.attribute.StringAttribute;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds a Resource type to an XML element. Each child element whose name is a key of
 * getAttributes() is handed to that attribute: a StringAttribute gets the child's text, an
 * ArrayAttribute the list of resources made from the child's own elements of its item type.
 */
public abstract class ResourceClass {
    private final String mElement;
    /**
     * Filled after construction by the type's getResourceClass; parse looks keys up by child
     * element name.
     */
    private final Map<String, Object> mAttributes = new HashMap<String, Object>();

    /**
     * @param klass the type that factory() makes
     */
    public ResourceClass(Class<? extends Resource> klass, String element) {
        // klass is not kept; only factory() decides the type made.
        mElement = element;
    }

    public abstract Resource factory();

    public Map<String, Object> getAttributes() {
        return mAttributes;
    }

    public String getElement() {
        return mElement;
    }

    public Resource parse(Element element) {
        Resource resource = factory();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text, comment and whitespace nodes between elements are skipped.
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Children with no attribute under their name are ignored; a repeated child sets its
            // attribute again, so the last one wins.
            Object attribute = mAttributes.get(child.getNodeName());
            if (attribute instanceof StringAttribute) {
                ((StringAttribute) attribute).set(resource, child.getTextContent());
            } else if (attribute instanceof ArrayAttribute) {
                ResourceClass itemClass = ((ArrayAttribute) attribute).getItemResourceClass();
                List<Resource> items = new ArrayList<Resource>();
                // Only direct children named like the item element become items. A child with none
                // still sets an empty list, not null.
                for (Node item = child.getFirstChild(); item != null; item = item.getNextSibling()) {
                    if (item.getNodeType() == Node.ELEMENT_NODE && itemClass.getElement().equals(item.getNodeName())) {
                        items.add(itemClass.parse((Element) item));
                    }
                }
                ((ArrayAttribute) attribute).set(resource, items);
            }
        }
        return resource;
    }
}
