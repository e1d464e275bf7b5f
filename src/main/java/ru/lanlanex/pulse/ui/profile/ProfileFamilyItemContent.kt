package ru.lanlanex.pulse.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable

import ru.lanlanex.pulse.PulseViewModel
import ru.lanlanex.pulse.data.FamilyMemberDto

public class ProfileFamilyItemContent(
    private val items: List<FamilyMemberDto>,
    private val vm: PulseViewModel
) {
    @Composable
public operator fun LazyItemScope.invoke(i: Int) {
        val m = items[i]
        val selected = vm.activeFamilyId == m.id
        // Tapping the active member passes null, which clears the selection. Tapping any other
        // member makes it active.
        FilterChip(
            selected = selected,
            onClick = {
                vm.selectFamily(if (vm.activeFamilyId == m.id) null else m.id)
            },
            label = { ProfileFamilyChipLabel(m) },
        )
    }

}
