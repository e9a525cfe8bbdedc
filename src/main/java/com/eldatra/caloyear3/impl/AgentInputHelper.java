/*
 * Gathers the input values from every page supplier of the agent's wrappers into lists keyed by
 * input name, and reads them by index against the agent's own list of input names. The constructor
 * fills the name array and the value map once, and later calls only read them. A caller picks a
 * name index, then a value index into that name's list; an index past either range raises
 * FetchRuntimeException.
 */
package com.eldatra.caloyear3.impl;

import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.wrap.agent.Agent;
import com.eldatra.wrap.agent.PageSupplier;
import com.eldatra.wrap.agent.Wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AgentInputHelper
{
    /**
     * Only keys with this prefix are collected, and the prefix is removed before the key is
     * stored.
     */
    private static final String INPUT_PREFIX = "$Input.";

    private String[] m_inputNames;
    /**
     * Maps each stripped input name to a List of non-null values, added in wrapper, supplier and
     * row order.
     */
    private HashMap m_inputMap;
    private Agent m_agent;

    public AgentInputHelper(Agent a_agent)
    {
        m_agent = a_agent;
        setInputNames();
        buildInputMap();
    }

	public int getNumberOfInputNames()
	{
        return m_inputNames.length;
	}

	public String getInputName(int a_nameIndex)
	{
	    if (a_nameIndex < m_inputNames.length)
            return m_inputNames[a_nameIndex];

        throw new FetchRuntimeException("Input name index '" + a_nameIndex + "' is out of range.");
	}

	public int getNumberOfInputValues(int a_nameIndex)
	{
	    if (a_nameIndex < m_inputNames.length)
        {
            String key = m_inputNames[a_nameIndex];
            // A name that no supplier provided has no entry, so it counts as zero values.
            List values = (List)m_inputMap.get(key);
            if (values == null)
                return 0;
            return values.size();
        }

        throw new FetchRuntimeException("Input name index '" + a_nameIndex + "' is out of range.");
	}

	public String getInputValue(int a_nameIndex, int a_valueIndex)
	{
        if (a_nameIndex < m_inputNames.length)
        {
            String key = m_inputNames[a_nameIndex];
            List values = (List)m_inputMap.get(key);
            if (values != null && a_valueIndex < values.size())
                return (String)values.get(a_valueIndex);
        }
        throw new FetchRuntimeException("Either input name index '" + a_nameIndex + "' or input value index '" + a_valueIndex + "' is out of range.");
	}

	private void buildInputMap()
	{
	    m_inputMap = new HashMap();
        List wrappers = (List)m_agent.getWrappers();
        Iterator it1 = wrappers.iterator();
        while (it1.hasNext())
        {
            Wrapper wrapper = (Wrapper)it1.next();
            List suppliers = wrapper.getPageSuppliers();
            // The supplier's position within its wrapper, used only in generated keys.
            int supplierIndex = 0;
            Iterator it2 = suppliers.iterator();
            while (it2.hasNext())
            {
                PageSupplier supplier = (PageSupplier)it2.next();

                List inputNames = supplier.getInputNames();
                List inputValues = supplier.getInputValues();
                int len1 = inputNames.size();

                Iterator it3 = inputValues.iterator();
                while (it3.hasNext())
                {
                    List row = (List)it3.next();
                    int len2 = row.size();
                    for (int i = 0; i < len2; i++)
                    {
                        // When the row length differs from the name count, names can't be matched
                        // by column, so a key is generated instead; e.g. wrapper id w1, second
                        // supplier, column 2 gives "$Input.w1.1.2", which is stored as "w1.1.2".
                        String key = (len1 == len2) ? (String)inputNames.get(i) : INPUT_PREFIX + wrapper.getId() + "." + supplierIndex + "." + i;
                        if (key.startsWith(INPUT_PREFIX))
                        {
                            key = key.substring(INPUT_PREFIX.length());
                            List values = (List)m_inputMap.get(key);
                            // The list is created even when every value for the key is null, so a
                            // key can map to an empty list.
                            if (values == null)
                            {
                                values = new ArrayList();
                                m_inputMap.put(key, values);
                            }
                            if (row.get(i) != null) // skip null values
                                values.add(row.get(i));
                        }
                    }
                }

                supplierIndex++;
            }
        }
	}

    private void setInputNames()
    {
        List inputNameList = m_agent.getAgentInputNames();
        // A null name list yields an empty array, so every name-index lookup then throws.
        if (inputNameList == null)
            m_inputNames = new String[0];
        else
            m_inputNames = (String[])inputNameList.toArray(new String[0]);
    }
}
