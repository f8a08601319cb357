package org.renvivel.bet.abscheduler.util;

import org.renvivel.bet.abscheduler.domain.AssociationBlock;

public class ValidatorFactory
{

    public static LineValidator createValidator(String line, AssociationBlock ab)
    {
        // Whitespace-only lines split to no tokens and return null. An empty line gives [""] and
        // an indented one a leading "" token, so neither matches and both are skipped. Matching is
        // case-sensitive, and only these eleven keywords get a validator.
        String[] tokens = line.split("\\s+");
        if (tokens.length==0) return null;
        if (tokens[0].equals(ABNameValidator.IDENTIFIER))
            return new ABNameValidator(tokens, ab);
        else if (tokens[0].equals(RawFileValidator.IDENTIFIER))
            return new RawFileValidator(tokens, ab);
        else if (tokens[0].equals(MasterCalibValidator.IDENTIFIER))
            return new MasterCalibValidator(tokens, ab);
        else if (tokens[0].equals(JoinPriorityValidator.IDENTIFIER))
            return new JoinPriorityValidator(tokens, ab);
        else if (tokens[0].equals(ProcessPriorityValidator.IDENTIFIER))
            return new ProcessPriorityValidator(tokens, ab);
        else if (tokens[0].equals(WorkingDirValidator.IDENTIFIER))
            return new WorkingDirValidator(tokens, ab);
        else if (tokens[0].equals(InstrumentValidator.IDENTIFIER))
            return new InstrumentValidator(tokens, ab);
        else if (tokens[0].equals(ProdRootNameValidator.IDENTIFIER))
            return new ProdRootNameValidator(tokens, ab);
        else if (tokens[0].equals(ProdPathValidator.IDENTIFIER))
            return new ProdPathValidator(tokens, ab);
        else if (tokens[0].equals(RecipeValidator.IDENTIFIER))
            return new RecipeValidator(tokens, ab);
        else if (tokens[0].equals(ParamValidator.IDENTIFIER))
            return new ParamValidator(tokens, ab);
        else
            return null;
    }

}
