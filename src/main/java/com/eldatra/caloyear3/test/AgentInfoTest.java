/*
 * Command-line driver that builds an AgentInfo from a repository folder and agent id, then prints
 * both values, the input count with each input's name and numbered examples, and the same for
 * outputs. All data comes from AgentInfo getters, queried by index from zero up to the reported
 * counts.
 */
package com.eldatra.caloyear3.test;

import com.eldatra.caloyear3.api.AgentInfo;

/**
 * A test suite for the AgentInfo class.  This test suite takes the
 * AgentRepository folder and the agent id as its arguments.
 *
 */
public class AgentInfoTest {

   /**
    * Needs at least two arguments; with fewer, reading args throws ArrayIndexOutOfBoundsException
    * before anything prints.
    */
   public static void main(String args[])  {
      // args[0] is the agent repository folder name
      // args[1] is the agent id
      String agentRepositoryFolderName = args[0];
      String agentId = args[1];

      // create an AgentInfo object
      AgentInfo agentInfo = new AgentInfo(agentRepositoryFolderName,
                                          agentId);

      System.out.println("- Agent Repository: "+agentRepositoryFolderName);
      System.out.println("- Agent Id: "+ agentId+"\n");
      System.out.println("============ Inputs ==============");
      System.out.println("- Number of Inputs: "+
                         agentInfo.getNumInputs()+"\n");
      // With zero inputs the header still prints and the loop body is skipped.
      for (int inputId=0; inputId < agentInfo.getNumInputs();
           inputId++) {
         System.out.println("** Input[" +inputId +"]:"+
                            agentInfo.getInputName(inputId) +" **");
         // Example indices restart per input, so an input with 3 examples prints "  - 0> ", "  -
         // 1> ", "  - 2> ".
         for (int exampleId=0;
              exampleId < agentInfo.getNumInputExamples(inputId);
              exampleId++)  {
            System.out.println("  - "+exampleId+"> "+
                               agentInfo.getInputExample(inputId,
                                                         exampleId));
         }
      }
      System.out.println();
      System.out.println("============ Outputs ==============");
      System.out.println("- Number of Outputs: "+
                         agentInfo.getNumOutputs()+"\n");
      for (int outputId = 0;
           outputId < agentInfo.getNumOutputs(); outputId++) {
         System.out.println("** "+ outputId+"> "+
                            agentInfo.getOutputName(outputId));
         for (int outputExampleId = 0;
              outputExampleId <
                 agentInfo.getNumOutputExamples(outputId);
              outputExampleId++) {
            // Output examples use a bracketed index such as "  - [0]: ", unlike the input lines.
            System.out.println("  - " +"["+outputExampleId +"]: "+
                               agentInfo.getOutputExample(outputId,
                                                          outputExampleId));
         }
      }
   }
}
