package com.jalralor.showcase.utils

/**
 * Empty list gives ""; with forQuery, [a, b'c] and "," give 'a','b''c'. The separator goes only
 * between items.
 */
fun StringListToCsv(stringList: List<String>, separator:String, forQuery: Boolean): String {

    val stringBuilder = StringBuilder()
       if(!stringList.isEmpty()){
           var cntr = 0
           for ( string in stringList) {
               if(forQuery) stringBuilder.append("'")
               // quotes inside a query literal are doubled so the value cannot end the literal
               stringBuilder.append(if (forQuery) string.replace("'", "''") else string)
               if(forQuery) stringBuilder.append("'")
               cntr++
               if(stringList.size != cntr) stringBuilder.append(separator)
           }
       }
    return stringBuilder.toString()

}
