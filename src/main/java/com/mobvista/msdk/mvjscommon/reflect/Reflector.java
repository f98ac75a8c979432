/*
 * Wraps reflective class and method lookup so failures surface as ReflectException. forName loads
 * a class into a ClassWrapper, its getMethod builds a MethodWrapper, and invoke calls the method.
 * Every failure goes through handleException, which throws unless exceptionHandler returns true;
 * in that case the wrappers hold a null class or method.
 */
package com.mobvista.msdk.mvjscommon.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflector {
   private static Reflector.ExceptionHandler exceptionHandler;

   public static <T> Reflector.ClassWrapper<T> forName(ClassLoader classLoader, String className) throws Reflector.Exceptions.ReflectException {
      try {
         Class<T> loadedClass = (Class<T>) classLoader.loadClass(className);
         return new Reflector.ClassWrapper(loadedClass);
      } catch (Exception e) {
         handleException(new Reflector.Exceptions.ReflectException(e));
         // Reached only when the handler accepted the failure; the wrapper then holds a null
         // class.
         return new Reflector.ClassWrapper(null);
      }
   }

   private static void handleException(Reflector.Exceptions.ReflectException exception) throws Reflector.Exceptions.ReflectException {
      // A null handler means every failure is thrown.
      if(exceptionHandler == null || !exceptionHandler.handle(exception)) {
         throw exception;
      }
   }

   public interface ExceptionHandler {
      boolean handle(Reflector.Exceptions.ReflectException exception);
   }

   public static class MethodWrapper {
      protected final Method method;

      /**
       * methodType is a modifier mask: zero skips the check, and a positive mask requires all its
       * bits on the method. Example: Modifier.PUBLIC | Modifier.STATIC (1|8=9) passes only for a
       * public static method.
       */
      MethodWrapper(Class<?> clazz, String methodName, Class<?>[] paramTypes, int methodType) throws Reflector.Exceptions.ReflectException {
         Method method = null;
         if(clazz == null) {
            this.method = null;
         } else {
            Method found = null;

            try {
               // Searches only this class, not its superclasses, and includes non-public methods.
               found = clazz.getDeclaredMethod(methodName, paramTypes);
               method = found;
               if(methodType > 0 && (found.getModifiers() & methodType) != methodType) {
                  Reflector.handleException(new Reflector.Exceptions.ReflectException(found + " does not match modifiers: " + methodType));
               }

               // Allows calling private or protected methods; it runs even after a modifier
               // mismatch that the handler accepted.
               found.setAccessible(true);
            } catch (NoSuchMethodException cause) {
               Reflector.Exceptions.ReflectException e = new Reflector.Exceptions.ReflectException(cause);
               e.setTargetClass(clazz);
               e.setMethodName(methodName);
               Reflector.handleException(e);
               return;
            } finally {
               // Assigns the final field on every path: the found method whenever
               // getDeclaredMethod succeeded, and null when it threw.
               this.method = method;
            }

         }
      }

      public Object invoke(Object object, Object... args) throws IllegalArgumentException, InvocationTargetException {
         Object result = null;

         try {
            // IllegalAccessException is printed and null returned; exceptions thrown by the target
            // method arrive wrapped in InvocationTargetException.
            result = this.method.invoke(object, args);
         } catch (IllegalAccessException e) {
            e.printStackTrace();
         }

         return result;
      }

      public Method getMethod() {
         return this.method;
      }
   }

   public static class ClassWrapper<C> {
      protected Class<C> clazz;

      public ClassWrapper(Class<C> clazz) {
         this.clazz = clazz;
      }

      public Reflector.MethodWrapper getMethod(String methodName, Class<?>... params) throws Reflector.Exceptions.ReflectException {
         return new Reflector.MethodWrapper(this.clazz, methodName, params, 0);
      }
   }

   public abstract static class Exceptions {
      public static class ReflectException extends Throwable {
         private Class<?> targetClass;
         private String methodName;

         public ReflectException(String detailMessage) {
            super(detailMessage);
         }

         public ReflectException(Exception cause) {
            super(cause);
         }

         public String toString() {
            // With a cause, shows the cause instead of the message.
            return this.getCause() != null?this.getClass().getName() + ": " + this.getCause():super.toString();
         }

         public void setTargetClass(Class<?> clazz) {
            this.targetClass = clazz;
         }

         public void setMethodName(String methodName) {
            this.methodName = methodName;
         }
      }
   }
}
