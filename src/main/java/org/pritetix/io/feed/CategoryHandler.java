package org.pritetix.io.feed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pritetix.common.Stoppable;
import org.pritetix.provider.Contract;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse categories from zones feed for service
 * 
 */
public class CategoryHandler extends FeedHandler {
    private String title;
    
    private Contract.Category category;
    
    // list of categories to be returned
    private List<Contract.Category> categories = new ArrayList<>();
    
    // for providing correct order in categories
    private int orderCounter = 0;
    
    // changes in categories map<category id, category update code>
    private Map<String, String> categoryChanges = new HashMap<>();
    
    /**
     * Create handler for categories
     * 
     * @param serviceCode
     *            service
     */
    public CategoryHandler(Stoppable stoppable, String serviceCode, boolean isLanguageRtl) {
        super(stoppable, serviceCode, isLanguageRtl);
    }
    
    /**
     * Builds one category per zone. Zones with a hash starting with "-" are skipped.
     */
    @Override
    protected void startElement(String name, XmlPullParser xpp) throws IOException, XmlPullParserException {
        // check if we are in category tag
        if (name.equalsIgnoreCase("zone")) {
            String id = xpp.getAttributeValue(null, "id");
            String updateCode = xpp.getAttributeValue(null, "hash");
            
            // reset variables
            title = null;
            
            // check conditions
            if (id != null && (updateCode == null || !updateCode.startsWith("-"))) {
                category = new Contract.Category();
                category.categoryId = id;
                category.categoryVisible = true;
                category.headlinesVisible = true;
                category.editable = true;
                // Only accepted zones consume an order number. For zones A, "-B", C, A gets 0 and
                // C gets 1.
                category.order = orderCounter++;
                category.updateCode = updateCode;
            }
        } else if (name.equalsIgnoreCase("name")) {
            title = xpp.nextText();
        }
    }
    
    @Override
    protected void endElement(String name) {
        if (name.equalsIgnoreCase("zone")) {
            // check conditions
            if (category != null && title != null) {
                category.title = title;
                // add to array
                categories.add(category);
                // Keyed by id, so a repeated id keeps the last hash while the list holds both
                // categories.
                categoryChanges.put(category.categoryId, category.updateCode);
                category = null;
            }
        }
    }
    
    /**
     * @return parsed categories
     */
    public List<Contract.Category> getCategories() {
        return categories;
    }
    
    /**
     * @return changes in categories map<category id, category update code>
     */
    public Map<String, String> getCategoryChanges() {
        return categoryChanges;
    }
}
