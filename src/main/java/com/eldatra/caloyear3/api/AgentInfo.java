package com.eldatra.caloyear3.api;

import com.eldatra.caloyear3.impl.AgentInputHelper;
import com.eldatra.caloyear3.impl.AgentOutputHelper;
import com.eldatra.common.data.hierarchy.HierarchicalId;
import com.eldatra.common.error.FetchRuntimeException;
import com.eldatra.common.persistence.ObjectFactory;
import com.eldatra.wrap.agent.Agent;
import com.eldatra.wrap.agent.repository.AgentRepository;
import com.eldatra.wrap.agent.repository.AgentRepositoryLocal;
import com.eldatra.wrap.agent.repository.AgentRepositoryLocalFactory;

import java.io.File;
import java.io.IOException;

/**
 * Offer easy access to all agent input and output data
 * previously registered in a persistent repository. It
 * only offers read access to the repository, requiring
 * the agent to already exist.
 *
 * <p>This class will be mostly used to facilitate access
 * to input and output data sets from automated scripts.
 *
 * @see Agent
 * @see com.eldatra.wrap.agent.repository.AgentRepository.getAgent
 * @see com.eldatra.wrap.agent.repository.AgentRepositoryLocalFactory
 */
public class AgentInfo {
	
	private Agent m_agent;
	private AgentInputHelper m_agentInputHelper;
	private AgentOutputHelper m_agentOutputHelper;
	
	
	/**
	 * AgentInfo object constructor
	 * @param a_agentRepositoryFolderName
	 * @param a_agentId
	 */
	public AgentInfo(String a_agentRepositoryFolderName, String a_agentId) {
		// The agent is loaded at construction, so a missing agent or repository fails here. Every
		// getter can then rely on m_agent being non-null.
		this.m_agent = this.getAgent(a_agentRepositoryFolderName, a_agentId);
		if (this.m_agent == null) {
			throw new FetchRuntimeException("Agent '" + a_agentId + "' " + "does not exist.");
		}
	}
	
	
	/**
	 * Method to get the number of inputs of the agent.
	 * @return the number of inputs of the agent.
	 */
	public int getNumInputs() {
		// The input helper is built on first use only. An instance used only for outputs never
		// builds it.
		if (this.m_agentInputHelper == null) {
			this.initiateAgentInputHelper();
		}
		return this.m_agentInputHelper.getNumberOfInputNames();
	}
	
	
	/**
	 * Method to get the name of the specified input.
	 * @param input numbered as per the agent's input list.
	 * @return the name of the specified input.
	 */
	public String getInputName(int a_inputIndex) {
		if (this.m_agentInputHelper == null) {
			this.initiateAgentInputHelper();
		}
		// The index goes to the helper unchecked; range handling is left to AgentInputHelper.
		return this.m_agentInputHelper.getInputName(a_inputIndex);
	}
	
	
	/**
	 * Method to get the number of input example values registered
	 * for the specified input.
	 * @param input numbered as per the agent's input list.
	 * @return the number of input example values for an input
	 */
	public int getNumInputExamples(int a_inputIndex) {
		if (this.m_agentInputHelper == null) {
			this.initiateAgentInputHelper();
		}
		return this.m_agentInputHelper.getNumberOfInputValues(a_inputIndex);
	}
	
	
	/**
	 * Method to get the specified example value of a
	 * specified input by the agent.
	 * @param input numbered as per the agent's input list.
	 * @param example input value numbered as per the list
	 * of example values of a specified input.
	 * @return the specified input example value
	 */
	public String getInputExample(int a_inputIndex, int a_valueIndex) {
		if (this.m_agentInputHelper == null) {
			this.initiateAgentInputHelper();
		}
		return this.m_agentInputHelper.getInputValue(a_inputIndex, a_valueIndex);
	}
	
	
	/**
	 * Method to get the number of outputs of the agent.
	 * @return the number of outputs of the agent.
	 */
	public int getNumOutputs() {
		// The output helper is built lazily, just like the input helper, and kept for later calls.
		if (this.m_agentOutputHelper == null) {
			this.initiateAgentOutputHelper();
		}
		return this.m_agentOutputHelper.getNumberOfTotalDataItems();
	}
	
	
	/**
	 * Method to get the name of the specified output.
	 * @param output numbered as per the agent's output list.
	 * @return the name of the specified output.
	 */
	public String getOutputName(int a_outputIndex) {
		if (this.m_agentOutputHelper == null) {
			this.initiateAgentOutputHelper();
		}
		return this.m_agentOutputHelper.getDataItemName(a_outputIndex);
	}
	
	
	/**
	 * Method to get the number of records for a specified output.
	 * @param output numbered as per the agent's output list.
	 * @return the number of records for a specified output.
	 */
	public int getNumOutputExamples(int a_outputIndex) {
		if (this.m_agentOutputHelper == null) {
			this.initiateAgentOutputHelper();
		}
		return this.m_agentOutputHelper.getNumberOfRowsForDataItem(a_outputIndex);
	}
	
	
	/**
	 * Method to get the specified record for a the specified output.
	 * @param output numbered as per the agent's output list.
	 * @param example output value numbered as per the list
	 * of example values of a specified output.
	 * @return the specified output example value.
	 */
	public String getOutputExample(int a_outputIndex, int a_exampleIndex) {
		if (this.m_agentOutputHelper == null) {
			this.initiateAgentOutputHelper();
		}
		return this.m_agentOutputHelper.getDataItemValue(a_outputIndex, a_exampleIndex);
	}
	
	
	private Agent getAgent(String a_agentRepositoryFolderName, String a_agentId) {
		String repositoryDirectory = null;
		try {
			// The canonical form makes relative paths and ".." segments resolve against the
			// working directory. The factory always gets one absolute spelling of the folder.
			repositoryDirectory = new File(a_agentRepositoryFolderName).getCanonicalPath();
		}
		catch(IOException e) {
			throw new FetchRuntimeException(e);
		}
		AgentRepositoryLocalFactory factory = (AgentRepositoryLocalFactory) ObjectFactory
				.getFactory(AgentRepositoryLocal.class);
		AgentRepository repository = null;
		try {
			repository = (AgentRepository) factory.retrieveObject(repositoryDirectory);
		}
		catch(FetchRuntimeException e) {
			throw new FetchRuntimeException("Repository Folder '" + a_agentRepositoryFolderName + "' "
					+ "does not exist.");
		}
		// The hierarchy is refreshed before the lookup. getAgent may return null, which the
		// constructor turns into an exception.
		repository.refreshHierarchy();
		return repository.getAgent(HierarchicalId.newInstance(a_agentId));
	}
	
	
	private void initiateAgentInputHelper() {
		this.m_agentInputHelper = new AgentInputHelper(this.m_agent);
	}
	
	
	private void initiateAgentOutputHelper() {
		this.m_agentOutputHelper = new AgentOutputHelper(this.m_agent);
	}
}
