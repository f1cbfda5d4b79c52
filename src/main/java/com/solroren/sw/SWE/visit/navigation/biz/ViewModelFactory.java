/*
 * Supplies one shared DrawerViewModel to every ViewModelProvider that uses it. The instance lives
 * in a static map, so it is created on the first request and then reused across all factory
 * instances and screens. Requests for any other class throw.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashMap;

public class ViewModelFactory implements ViewModelProvider.Factory {

    static HashMap<String, ViewModel> hashMapViewModel = new HashMap<>();

    static void addViewModel(String viewModelName, ViewModel viewModel){
        hashMapViewModel.put(viewModelName, viewModel);
    }

    static ViewModel getViewModel(String viewModelName){
        return hashMapViewModel.get(viewModelName);
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Also true when modelClass is a supertype such as ViewModel itself.
        if (modelClass.isAssignableFrom(DrawerViewModel.class)) {
           if(hashMapViewModel.containsKey("DrawerViewModel")){
               return (T) getViewModel("DrawerViewModel");
           }else {
               addViewModel("DrawerViewModel", new DrawerViewModel());
               return (T) getViewModel("DrawerViewModel");
           }
        } else {
            throw new RuntimeException("Unknown ViewModel class");
        }
    }
}
