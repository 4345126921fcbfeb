/*
 * Exposes a target object's @JavascriptInterface methods to pages under the name "nativeCommon"
 * and also lets "gezi" scheme urls call them by name. On construction it indexes each such
 * method's parameter type lists by method name. isAllowed then picks the overload whose arity
 * equals the number of query parameters and invokes it reflectively with the parameter values as
 * strings.
 */
package unnamed;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.fenmero.lib_core.GSLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeziSchemeDispatcher implements WebBridge {
    private Object target;

    /**
     * Maps each method name to the parameter type arrays of its annotated overloads; indexMethods
     * rebuilds it, and it stays null when the target is null.
     */
    private Map<String, List<Class<?>[]>> methodsByName;

    public GeziSchemeDispatcher(Object target){
        this.target = target;
        indexMethods(target);
    }

    private void indexMethods(Object target){
        if(target == null){
            return;
        }

        if(methodsByName == null){
            methodsByName = new HashMap<>();
        }else{
            methodsByName.clear();
        }

        // getMethods returns public methods only, inherited ones included, so annotated private
        // methods are never indexed.
        Method[] methods = target.getClass().getMethods();
        List<Class<?>[]> list;

        for(int i=0; i<methods.length; i++){
            Method method = methods[i];
            // Only the methods the target offers to pages (@JavascriptInterface) can be called.
            if(!method.isAnnotationPresent(JavascriptInterface.class)){
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if(parameterTypes == null){
                parameterTypes = new Class<?>[0];
            }
            String name = method.getName();
            if(methodsByName.containsKey(name)){
                list = methodsByName.get(name);
                if(list == null){
                    list = new ArrayList<>();
                    methodsByName.put(name, list);
                }else {
                    list.add(parameterTypes);
                }
            }else{
                list = new ArrayList<>();
                list.add(parameterTypes);
                methodsByName.put(name, list);
            }
        }
    }

    @Override
    public String getTitle() {
        return "nativeCommon";
    }

    @Override
    public Object getPayload() {
        return target;
    }

    /**
     * Invokes the target's @JavascriptInterface method named by the url's host with the query
     * parameter values as arguments.
     */
    @Override
    public boolean isAllowed(String url) {
        Uri uri = Uri.parse(url);
        GSLog.warn(url);
        if(uri != null && "gezi".equals(uri.getScheme())){
            String methodName = uri.getHost();
            Set<String> parameterNames = uri.getQueryParameterNames();
            int paramCount = parameterNames.size();

            GSLog.warn("method:" + methodName);
            List<Class<?>[]> classes;
            if((classes = methodsByName.get(methodName)) != null && classes.size() > 0){
                int listSize = classes.size();
                for(int i=0; i<listSize; i++){
                    Class<?>[] parameterTypes = classes.get(i);
                    // Overloads are matched by count alone. The first with the right arity wins,
                    // and if its invocation fails the loop tries the next one with the same count.
                    if(parameterTypes.length == paramCount){
                        try {
                            Method m = target.getClass().getMethod(methodName, parameterTypes);
                            String[] arguments = new String[paramCount];
                            int pos = 0;
                            for(String name : parameterNames){
                                arguments[pos] = uri.getQueryParameter(name);
                                pos++;
                            }
                            // Passing the String[] as the varargs array spreads it into separate
                            // arguments, so only methods whose parameters accept strings can be
                            // invoked.
                            m.invoke(target, arguments);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }
}
