/*
 * Turns an agent's wrappers into one flat table of named data items, each with rows of string
 * values, for callers to read by index. The constructor runs extraction for every sample document
 * of every wrapper and stores one FlattenedDataInfo per wrapper id. The public getters then map an
 * agent-wide item index to a wrapper's table and a local item index. Before extraction, leaf nodes
 * whose names are connector inputs are cut out of the wrapper's extraction tree, so those items
 * never appear in the output.
 */
package com.eldatra.caloyear3.impl;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.common.informant.Informant;
import com.eldatra.wrap.agent.Agent;
import com.eldatra.wrap.agent.AgentParameterValueContext;
import com.eldatra.wrap.agent.Connector;
import com.eldatra.wrap.agent.Ect;
import com.eldatra.wrap.agent.ExtractionNode;
import com.eldatra.wrap.agent.LeafNode;
import com.eldatra.wrap.agent.NonLeafNode;
import com.eldatra.wrap.agent.SampleDocument;
import com.eldatra.wrap.agent.Wrapper;
import com.eldatra.wrap.document.main.Document;
import com.eldatra.wrap.extract.ExtractedNode;
import com.eldatra.wrap.extract.Extractor;
import com.eldatra.wrap.extract.ExtractorException;
import com.eldatra.wrap.extract.FlattenedData;
import com.eldatra.wrap.extract.FlattenerException;
import com.eldatra.wrap.extract.Idt;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AgentOutputHelper
{
    /**
     * Source of the wrappers and of the input default values used while extracting.
     */
    private Agent m_agent;
    /**
     * Maps wrapper id to FlattenedDataInfo; the value is null when a wrapper gave no flattened
     * data. A later wrapper with the same id replaces the earlier entry.
     */
    private Map m_wrapperToFlattenedDataInfo;

    /**
     * All extraction happens here, so later getters only read cached tables; extraction failures
     * surface from this constructor as FetchRuntimeException.
     */
    public AgentOutputHelper(Agent a_agent)
    {
        m_agent = a_agent;
        m_wrapperToFlattenedDataInfo = new HashMap();
        Iterator it = m_agent.getWrappers().iterator();
        while (it.hasNext())
        {
            Wrapper wrapper = (Wrapper)it.next();
            buildFlattenedDataInfoForWrapper(wrapper);
        }
    }

    /**
     * Sums item counts over all wrappers, skipping null entries; this is the exclusive upper bound
     * for the item index taken by the getters below.
     */
    public int getNumberOfTotalDataItems()
    {
        int totalDataItems = 0;

        Iterator it = m_wrapperToFlattenedDataInfo.values().iterator();
        while(it.hasNext())
        {
           FlattenedDataInfo fltnDataInfo = (FlattenedDataInfo)it.next();

           if (fltnDataInfo != null)
               totalDataItems += fltnDataInfo.getNumberOfDataItems();
        }
        return totalDataItems;
    }

    public String getDataItemName(int a_itemIndex)
    {
        List fltnDataInfoToDataIndex = getFltnDataInfoAndWrapperBasedDataIndex(a_itemIndex);
        FlattenedDataInfo fltnDataInfo = (FlattenedDataInfo)fltnDataInfoToDataIndex.get(0);
        int wrapperBasedDataIndex = ((Integer)fltnDataInfoToDataIndex.get(1)).intValue();

        return fltnDataInfo.getDataItemName(wrapperBasedDataIndex);
    }

    /**
     * Gives the row count of the whole wrapper table holding the item, because every item of one
     * wrapper shares the same row count.
     */
    public int getNumberOfRowsForDataItem(int a_itemIndex)
    {
        List fltnDataInfoToDataIndex = getFltnDataInfoAndWrapperBasedDataIndex(a_itemIndex);
        FlattenedDataInfo fltnDataInfo = (FlattenedDataInfo)fltnDataInfoToDataIndex.get(0);

        return fltnDataInfo.getNumberOfRows();
    }

    public String getDataItemValue(int a_itemIndex, int a_rowIndex)
    {
        List fltnDataInfoToDataIndex = getFltnDataInfoAndWrapperBasedDataIndex(a_itemIndex);
        FlattenedDataInfo fltnDataInfo = (FlattenedDataInfo)fltnDataInfoToDataIndex.get(0);
        int wrapperBasedDataIndex = ((Integer)fltnDataInfoToDataIndex.get(1)).intValue();

        // Only the upper bound is checked here; getDataContent does the same check again.
        if (a_rowIndex >= fltnDataInfo.getNumberOfRows())
            throw new FetchRuntimeException("The row index '" + a_rowIndex + "' is out" +
                " of rage. The total row number is '" + fltnDataInfo.getNumberOfRows() + "'.");

        return fltnDataInfo.getDataContent(wrapperBasedDataIndex, a_rowIndex);
    }

    /**
     * Agent-wide indices run through the wrappers one block after another in the HashMap's
     * iteration order, which need not match the agent's wrapper order. For example, with blocks of
     * 3 and 2 items, index 4 fails 0+3>4, adds 3, then passes 3+2>4 and gives local index 1 in the
     * second block. Null entries add nothing. A negative index matches the first non-null block
     * unchanged.
     */
    private List getFltnDataInfoAndWrapperBasedDataIndex(int a_agentBasedItemIndex)
    {
        List fltnDataInfoToWrapperBasedDataIndex = new ArrayList(); // Used to return value. An ArrayList with two elements: the first element is FlattenedDataInfo object, the second is wrapper-based dataIndex (Integer)
        int addedDataItems = 0;

        Iterator it = m_wrapperToFlattenedDataInfo.values().iterator();
        while(it.hasNext())
        {
           FlattenedDataInfo fltnDataInfo = (FlattenedDataInfo)it.next();

           if (fltnDataInfo != null)
           {
               int numDataOfCurrentWpr = fltnDataInfo.getNumberOfDataItems();
               if ((addedDataItems + numDataOfCurrentWpr) > a_agentBasedItemIndex)
               {
                   int wrapperBasedDataIndex = a_agentBasedItemIndex - addedDataItems;
                   fltnDataInfoToWrapperBasedDataIndex.add(fltnDataInfo);
                   fltnDataInfoToWrapperBasedDataIndex.add(new Integer(wrapperBasedDataIndex));
                   return fltnDataInfoToWrapperBasedDataIndex;
               }
               addedDataItems += numDataOfCurrentWpr;
           }
        }

        // Reached when the index is at or past the total, so the message reports the full item
        // count.
        throw new FetchRuntimeException("Item index '" + a_agentBasedItemIndex + "' is out of range." +
            " The total number of data items is " + addedDataItems + ".");
    }

    /**
     * Flattens each sample document on its own, keeps the non-null results, and merges them into
     * one table. A wrapper whose documents all give null gets a null entry rather than no entry.
     */
    private void buildFlattenedDataInfoForWrapper(Wrapper a_wrapper)
    {
        ArrayList ftnDataList = new ArrayList();
        Iterator it = a_wrapper.getSampleDocuments().iterator();
        while (it.hasNext())
        {
            SampleDocument sampleDoc = (SampleDocument) it.next();
            FlattenedData fltnData = getFlattenedData(a_wrapper, sampleDoc.getDocument(), sampleDoc.getSourceUrl());
            if (fltnData != null)
                ftnDataList.add(fltnData);
        }

        FlattenedDataInfo fltnDataInfo = null;

        if (!ftnDataList.isEmpty())
        {
            getDataItemsUsedForConnectors(a_wrapper);
            fltnDataInfo = new FlattenedDataInfo(ftnDataList);
        }

        m_wrapperToFlattenedDataInfo.put(a_wrapper.getId(), fltnDataInfo);
    }

    /**
     * Gives null when the wrapper has no Ect, so no extraction is tried. The Ect is changed in
     * place on every call, so the pruned tree stays with the wrapper after this helper is done.
     */
    private FlattenedData getFlattenedData(Wrapper a_wrapper, Document a_doc, String a_docUrl)
    {
        if (a_wrapper.getEct() == null)
        {
            return null;
        }

        try
        {
            // Pruning has to come before Extractor.run so that connector input nodes are not
            // extracted and flattened.
            removeNodesUsedForConnectorFromEnabledNodeList(a_wrapper);

            // extract and flatten
            Idt idt = Extractor.run(a_wrapper, a_doc);
            // A blank or null document URL leaves url null; a non-blank one that is not a valid
            // URL throws MalformedURLException, which is wrapped below.
            URL url = null;
            if (StringUtils.isNotBlank(a_docUrl))
                url = new URL(a_docUrl);

            // Resolves parameters during post-extraction processing: a name such as "$Input.city"
            // becomes the default value of agent input "city", and every other name becomes the
            // empty string.
            class MyAgentParameterValueContext implements AgentParameterValueContext
            {
                public String getAgentParameterValueAsString(String parameterName)
                {
                    if (parameterName.startsWith("$Input."))
                    {
                        // Strips everything up to and including the first dot, which is the dot
                        // that ends the "$Input." prefix.
                        String paramWithoutPrefix = parameterName.substring(parameterName.indexOf(".") + 1);
                        return m_agent.getAgentInput(paramWithoutPrefix).getDefaultValue(); // only return the default value
                    }
                    return "";
                }

                public Informant getInformant()
                {
                    return Informant.getCurrent();
                }
            }

            MyAgentParameterValueContext agentParamValueContext = new MyAgentParameterValueContext();

            idt.doPostExtractionProcessing(agentParamValueContext, true, false, url);
            return FlattenedData.flatten(idt.getRoot(), 1);
        }
        catch (ExtractorException e)
        {
            throw new FetchRuntimeException("Wrapper[" + a_wrapper.getId() + "]: " + e.toString());
        }
        catch (FlattenerException e)
        {
            throw new FetchRuntimeException("Wrapper[" + a_wrapper.getId() + "]: " + e.toString());
        }
        catch (MalformedURLException e)
        {
            throw new FetchRuntimeException("Wrapper[" + a_wrapper.getId() + "]: " + e.toString());
        }
    }

    /**
     * The connector item set is worked out again on each call, then applied to the tree from the
     * Ect root down.
     */
    private void removeNodesUsedForConnectorFromEnabledNodeList(Wrapper a_wrapper)
    {
        // Get all data item names used for connectors and remove their leaf nodes from the wrapper's node tree
        Set itemsUsedForConnectors = getDataItemsUsedForConnectors(a_wrapper);

        Ect ect = a_wrapper.getEct();

        if (ect != null)
        {
            // The cast assumes the Ect root is a NonLeafNode; a root of another type would throw
            // ClassCastException.
            removeNodesUsedForConnectorFromEnabledNodeList((NonLeafNode)ect.getRoot(), itemsUsedForConnectors);
        }
    }

    /**
     * Walks the tree depth first and removes matching leaf nodes from their parent's element list.
     * Non-leaf nodes are never removed, even when their names match; they are only searched.
     */
    private void removeNodesUsedForConnectorFromEnabledNodeList(NonLeafNode a_nonLeafNode, Set a_nodeNamesUsedForConnectors)
    {
        if (a_nonLeafNode != null)
        {
            List elements = a_nonLeafNode.getElements();

            // Iterating over a copy lets elements be removed from the live list without
            // invalidating the iterator.
            List cloneElements = new ArrayList();
            cloneElements.addAll(elements);
            Iterator it = cloneElements.iterator();
            while (it.hasNext())
            {
                ExtractionNode node = (ExtractionNode)it.next();
                if (node instanceof LeafNode && a_nodeNamesUsedForConnectors.contains(node.getName()))
                {
                    elements.remove(node);
                }
                else if (node instanceof NonLeafNode)
                {
                    removeNodesUsedForConnectorFromEnabledNodeList((NonLeafNode)node, a_nodeNamesUsedForConnectors);
                }
            }
        }
    }

    /**
     * Gathers the union of every connector's input names for this wrapper. Null name lists are
     * skipped, and the Set drops duplicates shared by several connectors.
     */
    private Set getDataItemsUsedForConnectors(Wrapper a_wrapper)
    {
        Set dataItems = new HashSet();

        Iterator it = a_wrapper.getConnectors().iterator();
        while (it.hasNext())
        {
            Connector con = (Connector)it.next();
            List itemNames = con.getInputNamesBelongingToWrapper();
            if (itemNames != null)
                dataItems.addAll(itemNames);
        }
        return dataItems;
    }

    /**
     * Holds one wrapper's merged table: a single list of item names and a column-major grid in
     * which the rows of all sample documents are stacked in list order.
     */
    private static class FlattenedDataInfo
    {
        private String[] m_dataNames; // item names
        private String[][] m_dataContents; // [item index][row]

        public FlattenedDataInfo(List a_flattenedDataList)
        {
            if (a_flattenedDataList != null && !a_flattenedDataList.isEmpty())
            {
                // For example, documents with 2 and 3 rows give totalRows 5, and the second
                // document fills rows 2 to 4.
                int totalRows = 0;
                // gather m_dataNames first
                Iterator it = a_flattenedDataList.iterator();
                while (it.hasNext())
                {
                    FlattenedData flattenedData = (FlattenedData)it.next();
                    totalRows += flattenedData.size();
                    List atts = flattenedData.getEctAttributes();
                    // Only the first document with a non-empty attribute list supplies the names,
                    // and later documents are read with those names. Because the list is
                    // non-empty, toArray returns an array exactly as long as the list.
                    if (m_dataNames == null && atts != null && !atts.isEmpty())
                        m_dataNames = (String[])flattenedData.getEctAttributes().toArray(new String[1]);
                }

                // gather m_dataContents
                if (m_dataNames != null)
                {
                    m_dataContents = new String[m_dataNames.length][totalRows];
                    int finalRowIndex = 0;
                    for (Iterator iterator = a_flattenedDataList.iterator(); iterator.hasNext();)
                    {
                        FlattenedData flattenedData = (FlattenedData)iterator.next();
                        for (int row = 0; row < flattenedData.size(); row++)
                        {
                            for (int col = 0; col < m_dataNames.length; col++)
                            {
                                FlattenedData.Tuple tuple = flattenedData.getTuple(row);
								// A missing tuple or node leaves that cell null, and the row index
								// still advances so later rows stay aligned.
								if (tuple != null)
								{
									ExtractedNode node = tuple.getNode(m_dataNames[col]);
									if (node != null)
										m_dataContents[col][finalRowIndex] = node.getExtractedContent();
								}
                            }
                            finalRowIndex++;
                        }
                    }
                }
            }
        }

        public int getNumberOfDataItems()
        {
            if (m_dataNames == null)
                return 0;

            return m_dataNames.length;
        }

        public String getDataItemName(int a_itemIndex)
        {
            if (m_dataNames == null || a_itemIndex >= m_dataNames.length)
            {
                throw new FetchRuntimeException("Item index '" + a_itemIndex + "' is out of range.");
            }

            return m_dataNames[a_itemIndex];
        }

        /**
         * Every column has the same length, totalRows, so the first column's length is the row
         * count.
         */
        public int getNumberOfRows()
        {
            if (m_dataContents == null || m_dataContents.length <= 0)
                return 0;

            return m_dataContents[0].length;
        }


        /**
         * Checks only upper bounds on both indices; a cell that was never filled comes back as
         * null rather than throwing.
         */
        public String getDataContent(int a_itemIndex, int a_rowIndex)
        {
            if (m_dataContents == null || m_dataContents.length <= a_itemIndex || m_dataContents[a_itemIndex].length <= a_rowIndex)
            {
                throw new FetchRuntimeException("Either the item index '" + a_itemIndex + "' or row index '" + a_rowIndex + "' is out of range.");
            }

            return m_dataContents[a_itemIndex][a_rowIndex];
        }
    }
}
