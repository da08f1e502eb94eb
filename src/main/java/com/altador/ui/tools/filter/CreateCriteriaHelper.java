/*
 * Turns dotted property paths into alias-qualified names on one root criteria, and registers each
 * join alias only once. createCriterias finds the parent path of each field and has createAliases
 * register every missing step with the root criteria, named as prefix plus a running number. It
 * then swaps the parent path for its alias. The alias map and counter live as long as the helper
 * does, so a repeated path reuses its alias and a new path gets the next number.
 */
package com.altador.ui.tools.filter;

import com.altador.ui.tools.dataprovider.ICriteriaAltador;

import java.util.HashMap;
import java.util.Map;

public class CreateCriteriaHelper {

	/**
	 * Maps a dotted path such as "nota" or "nota.lancamentoContabil" to the alias name made for
	 * it; a path that was never aliased gives null.
	 */
	private Map<String, String> aliasesMap= new HashMap<String, String>();
	/**
	 * Holds the criteria returned by createAlias for each path, under the same keys as aliasesMap;
	 * both maps are filled together.
	 */
	private HashMap<String, ICriteriaAltador> criterias= new HashMap<String, ICriteriaAltador>();
	private ICriteriaAltador criteria;
	/**
	 * Running alias number shared by all calls on this helper, so aliases made by one helper never
	 * repeat.
	 */
	int aliasId=0; 
	/**
	 * Text put before every alias number; with prefix "p" the first two aliases are "p0" and "p1".
	 */
	private String prefix; 
	
	public CreateCriteriaHelper(ICriteriaAltador criteria){
		this(criteria,"");
	}
	
	public CreateCriteriaHelper(ICriteriaAltador criteria, String prefix){
		this.criteria=criteria;
		this.prefix=prefix;
	}
	
	/**
	 * Both branches wrap the root criteria, never an alias criteria, so callers always add
	 * restrictions to the root with an alias-qualified name. A name without a dot is returned as
	 * given. A null argument throws NullPointerException at split.
	 */
	public CriteriaInfo createCriterias(String campos) {
		//The field may hold several paths separated by ':'; aliases are created for each of them.
		String[] firstSplit = campos.split(":");		
		for(String element : firstSplit){			
			//(Ex: nota.lancamentoContabil.dtFechamento)
            if(element.contains(".")){
            	element = element.substring(0, element.lastIndexOf("."));
                if(!aliasesMap.containsKey(element)){
                	createAliases(element);
                }
            }
        }
		if(campos.indexOf(".") != -1){
			String alias = aliasesMap.get(campos.substring(0, campos.lastIndexOf(".")));
			// Example: if nota.lancamentoContabil maps to "1", this gives "1.dtFechamento". The
			// map holds the alias as created, prefix included.
			String field = alias + "." + campos.substring(campos.lastIndexOf(".") + 1);
			      
			return new CriteriaInfo(field,criteria);
		}else{
			return new CriteriaInfo(campos,criteria);
		}
	}
     
    /**
     * Walks the path one step at a time. With prefix "" and a new helper,
     * "nota.lancamentoContabil" registers "nota" as "0" and "nota.lancamentoContabil" as "1", and
     * leaves aliasId at 2. Each alias is created on the root criteria with the full dotted step.
     * Returns the criteria of the last alias made in this call, or the root criteria if every step
     * already existed.
     */
    public ICriteriaAltador createAliases(String path){
    	//(Ex: nota.lancamentoContabil.dtFechamento)
        String[] split = path.split("\\.");
        String actualField="";
        ICriteriaAltador actual= criteria; 
        for(String field : split){
            actualField+=(actualField==""?field:"."+field);

            if(!aliasesMap.containsKey(actualField)){
                if(!criterias.containsKey(actualField)){
                    //Alias not found. Create it.
                    actual= criteria.createAlias(actualField, prefix+String.valueOf(aliasId));
                    
                    //Add the criteria to the filter object
                    criterias.put(actualField, actual);
                    aliasesMap.put(actualField,prefix+String.valueOf(aliasId));

                    //Increment the alias index
                    aliasId++;
                }
            }else{
                path = path.replace(actualField,aliasesMap.get(actualField));
            }
        }
        return actual;
    }
   
    /**
     * Adds an equality restriction to the root criteria and creates any aliases the path needs
     * first; "nota.valor" becomes a test on "0.valor" when "nota" is alias "0".
     */
    public void addEq(String propertyPath, Object value){
    	CriteriaInfo info=createCriterias(propertyPath);
    	ICriteriaAltador criteria= info.getCriteria();
    	criteria.add(RestrictionsAltador.eq(info.getPropertyName(), value));
    }
    
	public ICriteriaAltador getCriteria() {
		return criteria;
	}
	
	/**
	 * Takes a dotted path, not an alias, and returns the alias name made for it, or null.
	 */
	public String getAlias(String alias){
		return aliasesMap.get(alias);
	}
	
	/**
	 * Pairs the name to use in a restriction or projection with the criteria it applies to; only
	 * this helper can build one.
	 */
	public static class CriteriaInfo{
		private String propertyName;
		private ICriteriaAltador criteria;
		
		private CriteriaInfo(String propertyName, ICriteriaAltador criteria){
			this.propertyName=propertyName;
			this.criteria=criteria;
		}
		
		public String getPropertyName() {
			return propertyName;
		}
		public void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}
		public ICriteriaAltador getCriteria() {
			return criteria;
		}
		public void setCriteria(ICriteriaAltador criteria) {
			this.criteria = criteria;
		}
	}
}
