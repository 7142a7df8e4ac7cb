/*
 * Collects the list items reported for one parsed element. On start, it creates a new list and
 * pushes itself onto the ParseContext. On end, it pops itself and calls finishElement.
 */
package xml.parse;

import xml.base.BaseElement;
import xml.context.ParseContext;
import xml.listener.ElementListener;
import xml.listener.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ElementCollector extends BaseElement implements ElementListener {
    List items;

    @Override // xml.listener.ElementListener
    public void onListItem(ListItem listItem) {
        // The list exists only after onStartElement, so items must arrive while the element is
        // open.
        this.items.add(listItem);
    }

    @Override // xml.base.BaseElement
    public void onStartElement(ParseContext parseContext, String str, Attributes attributes) {
        // Each start replaces the list, so items from an earlier element are not kept.
        this.items = new ArrayList();
        parseContext.push(this);
    }

    @Override // xml.base.BaseElement
    public void onEndElement(ParseContext parseContext, String str) {
        parseContext.pop(this);
        parseContext.finishElement();
    }
}
